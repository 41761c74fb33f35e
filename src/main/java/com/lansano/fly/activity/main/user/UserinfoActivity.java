/*
 * Shows another user's profile, chosen by the "account" intent extra, and lets the signed-in user
 * follow or unfollow them. onInitRootLayout binds the views and adds a scroll listener that fades
 * in the toolbar background and title as the app bar collapses. It then calls loadData, whose
 * successful response fills the header and builds four tabs; selecting a tab calls onTabSelect,
 * which creates each tab's fragment on first use and passes it the same account. The StateView
 * covers the content while loading or after an error, and its reload callback repeats the request.
 * doAttentionRequest flips the shared attention flag, adjusts the fans count in the header text
 * and posts an AttentionEvent.
 */
package com.lansano.fly.activity.main.user;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HitRequest;
import com.google.gson.Gson;
import com.lansano.fly.R;
import com.lansano.fly.activity.main.user.info.UserArticleFragment;
import com.lansano.fly.activity.main.user.info.UserFansFragment;
import com.lansano.fly.activity.main.user.info.UserInvitationFragment;
import com.lansano.fly.activity.main.user.info.UserSiteFragment;
import com.lansano.fly.application.ImageLoaderConfig;
import com.lansano.fly.base.AbstractActivity;
import com.lansano.fly.eventbus.AttentionEvent;
import com.lansano.fly.model.UserModel;
import com.lansano.fly.widget.CircleImageView;
import com.lansano.fly.widget.main.info.InfoTabModel;
import com.lansano.fly.widget.main.info.InfoTabStrip;
import com.garrivan.loadingview.State;
import com.garrivan.loadingview.StateView;
import com.garrivan.loadingview.StateViewListener;
import com.garrivan.multiresolution.MultireSolutionManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 用户信息显示页面
 * 
 */
public class UserinfoActivity extends AbstractActivity implements InfoTabStrip.OnInfoTabStripListener, StateViewListener
{
	/**
	 * Runs the tab transactions and, after a recreation, finds the fragments added before by their
	 * tags.
	 */
	private FragmentManager fragmentManager;

	private StateView stateView = null;

	private CoordinatorLayout coordinatorLayout = null;

	private AppBarLayout appBarLayout = null;

	private InfoTabStrip infoTabStrip = null;

	/**
	 * One slot per tab, indexed by tab position and null until that tab is first shown; the array
	 * is only created by a successful load, so onTabSelect depends on loading having finished.
	 */
	private Fragment[] fragments = null;

	// toolbar
	private Toolbar toolbar = null;
	private TextView toolbar_title = null;

	// 顶部布局
	private CircleImageView avatar = null;
	private TextView attention_state = null;
	private TextView user_sex = null;
	private TextView username = null;
	private TextView user_class_lable = null;
	private TextView detail_info = null;
	private TextView introduction = null;

	// 用户数据
	private int attentionNum = 0;
	private int fansNum = 0;
	/**
	 * Whether the signed-in user follows this account; it picks the request type on tap and the
	 * button text.
	 */
	private boolean attention = false;
	private String lable = "";
	private UserModel user = null;

	// 透明度衰减边界
	private int OFFSET = 0;
	/**
	 * Scroll distance at which the toolbar background becomes fully opaque; OFFSET above is both
	 * where the title starts to fade in and the length of that fade.
	 */
	private int TOOLBAR_OFFSET = 0;

	// 传递过来的用户帐号
	private String account = null;

	@Override
	public int getRootLayoutId()
	{
		return R.layout.userinfo_layout;
	}

	@Override
	public void onInitRootLayout()
	{
		fragmentManager = getSupportFragmentManager();

		// Both thresholds scale with the screen: at scale 1 they are 200 and 350, at scale 1.5
		// they are 300 and 525.
		OFFSET = (int) (MultireSolutionManager.getScale() * 200);
		TOOLBAR_OFFSET = (int) (MultireSolutionManager.getScale() * 350);

		stateView = (StateView) findViewById(R.id.stateView);
		stateView.setOnStateViewListener(this);

		coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

		appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
		appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener()
		{
			@Override
			public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset)
			{
				// verticalOffset is 0 when the app bar is fully expanded and grows more negative
				// as it collapses, so the title stays transparent for the first OFFSET of
				// scrolling.
				if (verticalOffset <= (-1 * OFFSET))
				{
					// The title fades in over a second OFFSET of scrolling. With scale 1, OFFSET
					// is 200, so a verticalOffset of -300 gives alpha (300 - 200) * 255 / 200 =
					// 127, and it is capped at 255 from -400 on.
					int alpha = (((verticalOffset * -1) - OFFSET) * 255) / OFFSET;
					if (alpha > 255)
						alpha = 255;
					toolbar_title.setTextColor(Color.argb(alpha, 255, 255, 255));
				} else if (verticalOffset <= 0)
				{
					toolbar_title.setTextColor(Color.argb(0, 255, 255, 255));
				} else
				{
					toolbar_title.setTextColor(Color.argb(0, 255, 255, 255));
				}

				if (verticalOffset < 0)
				{
					// The background fades in from the first pixel of scrolling: at scale 1, an
					// offset of -175 gives 175 * 255 / 350 = 127, and it is opaque from -350 on.
					int alpha = (verticalOffset * -1 * 255) / TOOLBAR_OFFSET;
					if (alpha > 255)
						alpha = 255;
					// Only the alpha changes; the colour stays the same blue.
					toolbar.setBackgroundColor(Color.argb(alpha, 17, 149, 217));
				} else
				{
					toolbar.setBackgroundColor(Color.argb(0, 17, 149, 217));
				}
			}
		});

		toolbar = (Toolbar) findViewById(R.id.toolbar);

		findViewById(R.id.btn_toolbar_back).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		toolbar_title = (TextView) findViewById(R.id.toolbar_title);

		avatar = (CircleImageView) findViewById(R.id.avatar);
		attention_state = (TextView) findViewById(R.id.attention_state);
		attention_state.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A visitor who is not signed in is sent to login and no request is made.
				if (isLogin() == false)
				{
					lancherActivity(LoginActivity.class);
					return;
				}

				// Nothing to follow until the user has loaded.
				if (user == null)
					return;

				// Sends "1" when already following (unfollow) and "0" otherwise; the response
				// handler in doAttentionRequest reads the same values back.
				doAttentionRequest(user.getAccount(), attention ? "1" : "0");
			}
		});
		user_sex = (TextView) findViewById(R.id.user_sex);
		username = (TextView) findViewById(R.id.username);
		user_class_lable = (TextView) findViewById(R.id.user_class_lable);
		detail_info = (TextView) findViewById(R.id.detail_info);
		introduction = (TextView) findViewById(R.id.introduction);

		infoTabStrip = (InfoTabStrip) findViewById(R.id.infoTabStrip);
		infoTabStrip.setOnInfoTabStripListener(this);

		// Without an account extra there is nothing to request, so the activity closes at once.
		if (getIntent() == null || getIntent().getExtras() == null
				|| getIntent().getExtras().containsKey("account") == false)
		{
			showCenterToast("获取信息失败");

			finish();
			return;
		}

		// The key was checked above, so the "" default applies only when it maps to null.
		account = getIntent().getExtras().getString("account", "");

		stateView.setState(State.LOADING);

		loadData();
	}

	@Override
	public void onTabSelect(InfoTabModel infoModel, int position)
	{
		// All created tab fragments are hidden and the chosen one is shown or created, so earlier
		// tabs keep their state instead of being replaced.
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		for (int i = 0; i < fragments.length; i++)
		{
			if (fragments[i] != null)
				transaction.hide(fragments[i]);
		}

		if (fragments[position] != null)
			transaction.show(fragments[position]);
		else
		{
			// Positions follow the tab order built in loadData, and each new fragment receives the
			// viewed account in its arguments.
			switch (position)
			{
				case 0:
					Bundle bundle = new Bundle();
					bundle.putString("account", account);

					UserArticleFragment fragment = new UserArticleFragment();
					fragment.setArguments(bundle);

					fragments[position] = fragment;

					break;
				case 1:
					Bundle _bundle = new Bundle();
					_bundle.putString("account", account);

					UserInvitationFragment userInvitationFragment = new UserInvitationFragment();
					userInvitationFragment.setArguments(_bundle);

					fragments[position] = userInvitationFragment;

					break;
				case 2:
					Bundle __bundle = new Bundle();
					__bundle.putString("account", account);

					UserSiteFragment userSiteFragment = new UserSiteFragment();
					userSiteFragment.setArguments(__bundle);

					fragments[position] = userSiteFragment;

					break;
				case 3:
					Bundle ___bundle = new Bundle();
					___bundle.putString("account", account);

					UserFansFragment userFansFragment = new UserFansFragment();
					userFansFragment.setArguments(___bundle);

					fragments[position] = userFansFragment;
					break;
			}

			// The "tab" + position tag is what loadData looks up after a recreation to refill the
			// array.
			transaction.add(R.id.userinfoContent, fragments[position], "tab" + position);
		}

		// Unlike commit, this does not throw if the activity has already saved its state, but then
		// the tab change may be lost.
		transaction.commitAllowingStateLoss();
	}

	@Override
	public void onReload()
	{
		// Covers the content with the loading view again before repeating the request.
		stateView.setState(State.LOADING);
		stateView.setVisibility(View.VISIBLE);
		coordinatorLayout.setVisibility(View.GONE);

		loadData();
	}

	private void loadData()
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("account", account);

		HitRequest request = new HitRequest(this, "https://server.example/api-2-0-0/app/user/getUserInfo.do", params,
				new HitRequest.HitResponseListener()
				{
					@Override
					public void onResponse(JSONObject response)
					{
						// optInt returns 0 when "code" is absent, so a response without a code is
						// handled as success.
						if (response.optInt("code") == 0)
						{
							// 显示底部视图
							stateView.setState(State.COMPLETE);
							// The content is shown even if the user object turns out to be
							// missing; that case only shows a toast.
							stateView.setVisibility(View.GONE);
							coordinatorLayout.setVisibility(View.VISIBLE);

							Gson gson = new Gson();
							JSONObject userJson = response.optJSONObject("user");
							// A missing "user" object leaves user null, and the follow button then
							// does nothing.
							user = userJson == null ? null : gson.fromJson(userJson.toString(), UserModel.class);

							if (user == null)
							{
								showCenterToast("获取信息失败");
							} else
							{
								// Missing keys fall back to 0 counts, not following and an empty
								// label.
								attentionNum = response.optInt("attentionNum", 0);
								fansNum = response.optInt("fansNum", 0);
								attention = response.optBoolean("attention", false);
								lable = response.optString("lable", "");

								// 设置顶部视图数据
								toolbar_title.setText(user.getName());
								// The title starts transparent; the scroll listener fades it in.
								toolbar_title.setTextColor(Color.TRANSPARENT);

								ImageLoader.getInstance().displayImage(user.getAvatar(), avatar,
										ImageLoaderConfig.getDefaultDisplayImageOptions(),
										new ImageLoadingListener()
										{
											@Override
											public void onLoadingStarted(String imageUri, View view)
											{

											}

											@Override
											public void onLoadingFailed(String imageUri, View view,
																		FailReason failReason)
											{
												// On a failed download the default avatar is shown
												// instead.
												avatar.setImageResource(R.drawable.avatar_default);
											}

											@Override
											public void onLoadingComplete(String imageUri, View view,
																		  Bitmap loadedImage)
											{

											}

											@Override
											public void onLoadingCancelled(String imageUri, View view)
											{

											}
										});

								attention_state.setBackground(getResources().getDrawable(
										R.drawable.attention_btn_bg_shape_2));
								if (attention == true)
									attention_state.setText("已关注");
								else
									attention_state.setText("+关注");

								// Sex "0" and "1" pick the glyph and colour; any other value, null
								// included, hides the field.
								if ("0".equals(user.getSex()))
								{
									user_sex.setVisibility(View.VISIBLE);
									user_sex.setText(getResources().getString(R.string.font_user_sex_man));
									user_sex.setTextColor(getResources().getColor(R.color.white));
								} else if ("1".equals(user.getSex()))
								{
									user_sex.setVisibility(View.VISIBLE);
									user_sex.setText(getResources().getString(R.string.font_user_sex_woman));
									user_sex.setTextColor(getResources().getColor(R.color.woman_red));
								} else
									user_sex.setVisibility(View.GONE);

								username.setText(user.getName());

								user_class_lable.setText(lable);

								// A city that is null, the text "null" or blank gets the
								// placeholder text; in every case the line has the form "city  |
								// fans N  |  follows M", which doAttentionRequest later cuts at
								// the first separator.
								if (user.getCity() == null || user.getCity().equals("null")
										|| user.getCity().trim().equals(""))
								{
									detail_info.setText("未知城市  |  粉丝" + fansNum + "  |  关注" + attentionNum);
								} else
									detail_info.setText(user.getCity() + "  |  粉丝" + fansNum + "  |  关注"
											+ attentionNum);

								// The same null, "null" and blank checks pick a default text for
								// the introduction.
								if (user.getIntroduction() == null || user.getIntroduction().equals("null")
										|| user.getIntroduction().trim().equals(""))
								{
									introduction.setText("这个球友很懒，啥也没写");
								} else
									introduction.setText(user.getIntroduction());

								// Four tabs in a fixed order; their positions 0 to 3 match the
								// cases in onTabSelect.
								List<InfoTabModel> list = new ArrayList<InfoTabModel>();

								InfoTabModel infoTabModel = new InfoTabModel();
								infoTabModel.setText("帖子");
								list.add(infoTabModel);

								InfoTabModel infoTabModel_2 = new InfoTabModel();
								infoTabModel_2.setText("约球");
								list.add(infoTabModel_2);

								InfoTabModel infoTabModel_3 = new InfoTabModel();
								infoTabModel_3.setText("场地");
								list.add(infoTabModel_3);

								InfoTabModel infoTabModel_4 = new InfoTabModel();
								infoTabModel_4.setText("粉丝");
								list.add(infoTabModel_4);

								// Each successful load makes a new array, dropping earlier
								// references, and refills it from fragments the manager still
								// holds under the same tags.
								fragments = new Fragment[list.size()];
								// After a recreation the manager brings back the tabs added before;
								// they are tracked again.
								for (int i = 0; i < fragments.length; i++)
									fragments[i] = fragmentManager.findFragmentByTag("tab" + i);
								infoTabStrip.setMenuDataList(list);
							}
						} else
						{
							// A non-zero code shows the server's message and the error view, from
							// which onReload can retry.
							showToast(response.optString("message"));

							stateView.setState(State.ERROR);
							stateView.setVisibility(View.VISIBLE);
							coordinatorLayout.setVisibility(View.GONE);
						}
					}
				}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				// A network or server error shows the same error view without a message.
				stateView.setState(State.ERROR);
				stateView.setVisibility(View.VISIBLE);
				coordinatorLayout.setVisibility(View.GONE);
			}
		});
		request.setOnTokenListener(this);
		executeRequest(request, false);
	}

	/**
	 * 关注动作请求
	 */
	private void doAttentionRequest(String account, final String type)
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("account", account);
		params.put("type", type);

		HitRequest request = new HitRequest(this, "https://server.example/api-2-0-0/app/user/addAttention.do", params,
				new HitRequest.HitResponseListener()
				{
					@Override
					public void onResponse(JSONObject response)
					{
						// Runs before the code check so the dialog closes on both outcomes.
						hideLoadingDialog();

						if (response.optInt("code") == 0)
						{
							// Type "0" was a follow, so success means following; "1" means the
							// user unfollowed.
							if ("0".equals(type))
								attention = true;
							else
								attention = false;

							if (attention == true)
								attention_state.setText("已关注");
							else
								attention_state.setText("+关注");

							// The fans count follows the new state; the city part of the line stays.
							fansNum += attention ? 1 : -1;
							// Keeps only the city part before the first separator and rebuilds the
							// rest: "未知城市  |  粉丝10  |  关注3" after a follow becomes "未知城市  |  粉丝11
							// |  关注3".
							String info = detail_info.getText().toString();
							detail_info.setText(info.substring(0, info.indexOf("  |  ")) + "  |  粉丝" + fansNum + "  |  关注" + attentionNum);

							// Posts the new state on the default bus to any subscribers.
							EventBus.getDefault().post(new AttentionEvent(attention));
						} else
							showToast(response.optString("message"));
					}
				}, getErrorListener());
		request.setOnTokenListener(this);
		executeRequest(request);
	}

}
