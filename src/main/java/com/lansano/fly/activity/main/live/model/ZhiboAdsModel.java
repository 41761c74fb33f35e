package com.lansano.fly.activity.main.live.model;

import java.io.Serializable;

/**
 * One banner ad of the live page: title, image URL and the link HrefUtil follows on a tap. Two ads
 * are equal when all three values are equal, so LiveAdapter keeps the banner when the ads come back
 * unchanged.
 */
public class ZhiboAdsModel implements Serializable {

	private String title;

	private String img;

	private String link;

	public String getTitle() {
		return title;
	}

	public String getImg() {
		return img;
	}

	public String getLink() {
		return link;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ZhiboAdsModel)) {
			return false;
		}
		ZhiboAdsModel other = (ZhiboAdsModel) o;
		return same(title, other.title) && same(img, other.img) && same(link, other.link);
	}

	@Override
	public int hashCode() {
		int result = title == null ? 0 : title.hashCode();
		result = 31 * result + (img == null ? 0 : img.hashCode());
		result = 31 * result + (link == null ? 0 : link.hashCode());
		return result;
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
