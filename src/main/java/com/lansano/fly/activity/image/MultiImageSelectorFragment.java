/*
 * Shows the device's images, newest first, in a grid that a CursorLoader fills from MediaStore. It
 * reports what the user picks through the Callback that the host activity implements. Arguments
 * arrive in onViewCreated(), which builds the adapter before onActivityCreated() starts the
 * loader, so onLoadFinished() always has an adapter to fill. The camera tile goes through a
 * runtime permission check, then a capture intent that writes into tmpFile. The result comes back
 * in onActivityResult(), and tmpFile is saved in the instance state across process death.
 */
package com.lansano.fly.activity.image;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.FileProvider;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.garrivan.multiresolution.MultireSolutionManager;
import com.lansano.fly.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 多图选择：the device's images (MediaStore, newest first) in a grid, with a camera tile first when
 * InitData.show_camera is set. In multi mode a tap toggles an image, up to InitData.select_count, and
 * "完成" hands the selection to the host; in single mode a tap hands that one image over. The host
 * activity implements Callback.
 */
public class MultiImageSelectorFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final int LOADER_ALL = 0;
    private static final int REQUEST_CAMERA = 100;
    private static final int REQUEST_CAMERA_PERMISSION = 101;

    /**
     * The column order matters: onLoadFinished reads the path, name and date by index into this
     * array.
     */
    private static final String[] IMAGE_PROJECTION = {
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media._ID};

    private InitData initData = null;
    /** the selected paths; this is InitData.selected_list itself, so the host sees it change */
    private ArrayList<String> resultList = null;
    private List<ImageModel> imageList = new ArrayList<>();

    private GridView gridView = null;
    private TextView btn_commit = null;
    private ImageGridAdapter adapter = null;
    private Callback callback = null;
    private File tmpFile = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement Callback, or this cast throws ClassCastException when the
        // fragment is attached.
        callback = (Callback) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the file path so a photo taken after the process was killed can still be
            // found.
            tmpFile = (File) savedInstanceState.getSerializable("tmpFile");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera app may push this process out; the photo's file must survive that.
        outState.putSerializable("tmpFile", tmpFile);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_multi_img_selector_fragment, container, false);
        MultireSolutionManager.scale(view);
        return view;
    }

    /**
     * In multi mode, true (with the limit toast) once select_count images are picked.
     */
    private boolean reachedLimit() {
        // Single mode never hits the limit. With select_count 9 and 9 paths selected, a 10th pick
        // is refused.
        if (initData.mode_multi && resultList.size() >= initData.select_count) {
            Toast.makeText(getActivity(), "最多只能选择" + initData.select_count + "张图片", Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // With no arguments, a default InitData is used, and its settings decide mode, limit
            // and camera tile.
            initData = (InitData) bundle.getSerializable("initData");
        }
        if (initData == null) {
            initData = new InitData();
        }
        if (initData.selected_list == null) {
            initData.selected_list = new ArrayList<>();
        }
        // Shares the list object instead of copying it, so changes here are visible through
        // initData.
        resultList = initData.selected_list;

        gridView = (GridView) view.findViewById(R.id.grid);
        btn_commit = (TextView) view.findViewById(R.id.btn_commit);

        adapter = new ImageGridAdapter(getActivity(), initData.show_camera);
        adapter.showSelectIndicator(initData.mode_multi);
        adapter.setOnItemSelectedListener(new ImageGridAdapter.ItemSelectedListener() {
            @Override
            public void onItemSelected(ImageModel imageModel) {
                if (!initData.mode_multi) {
                    if (callback != null) {
                        // In single mode the tapped path goes straight to the host, and resultList
                        // is left unchanged.
                        callback.onSingleImageSelected(imageModel.path);
                    }
                    return;
                }
                // A true flag adds the path unless it is already there, so the list holds no
                // duplicates; a false flag removes it.
                if (imageModel.isSelected) {
                    if (!resultList.contains(imageModel.path)) {
                        resultList.add(imageModel.path);
                    }
                } else {
                    resultList.remove(imageModel.path);
                }
                updateCommit();
                if (callback != null) {
                    callback.onSelectedChanged(resultList.size());
                }
            }

            @Override
            public boolean isLimit() {
                // Lets the adapter refuse a new selection once the limit is reached.
                return reachedLimit();
            }
        });
        gridView.setAdapter(adapter);
        // Image cells take their own clicks; only the camera tile reaches this listener.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The camera tile sits at position 0 only when the adapter shows it. The limit
                // check stops a photo that could not be added anyway.
                if (adapter.isShowCamera() && position == 0) {
                    if (reachedLimit()) {
                        return;
                    }
                    requestCamera();
                }
            }
        });

        btn_commit.setVisibility(initData.mode_multi ? View.VISIBLE : View.GONE);
        btn_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    // Hands over the live list, which is the same object as
                    // initData.selected_list.
                    callback.onCompelete(resultList);
                }
            }
        });
        updateCommit();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so the adapter exists before load results arrive.
        getLoaderManager().initLoader(LOADER_ALL, null, this);
    }

    private void updateCommit() {
        // Shows selected/limit, so 2 picked out of 9 reads 完成(2/9).
        btn_commit.setText("完成(" + resultList.size() + "/" + initData.select_count + ")");
    }

    private void requestCamera() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // The answer arrives in onRequestPermissionsResult, which opens the camera only if
            // permission was granted.
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            return;
        }
        showCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showCamera();
            } else {
                Toast.makeText(getActivity(), "获取相机权限失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Asks the camera app for a photo into a new file of this app, shared through the FileProvider.
     */
    private void showCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Without an app that can take the picture, startActivityForResult would fail, so the user
        // gets a toast instead.
        if (intent.resolveActivity(getActivity().getPackageManager()) == null) {
            Toast.makeText(getActivity(), "没有系统相机", Toast.LENGTH_SHORT).show();
            return;
        }
        // Only a path is chosen here; the camera app writes the file.
        tmpFile = createImageFile(getActivity());
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", tmpFile);
        } else {
            uri = Uri.fromFile(tmpFile);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Lets the camera app write the photo through the content URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    private static File createImageFile(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // getExternalFilesDir returns null when external storage is not available, so internal
        // storage is used instead.
        if (dir == null) {
            dir = new File(context.getFilesDir(), "Pictures");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        return new File(dir, "IMG_" + timeStamp + ".jpg");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA) {
            // A photo counts only with RESULT_OK and a non-empty file. A cancelled or failed shot
            // may leave an empty file, which is deleted.
            if (resultCode == Activity.RESULT_OK && tmpFile != null && tmpFile.exists() && tmpFile.length() > 0) {
                if (callback != null) {
                    callback.onCameraShot(tmpFile);
                }
            } else if (tmpFile != null && tmpFile.exists()) {
                tmpFile.delete();
            }
        }
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        // Null selection means all images. They are sorted by DATE_ADDED, newest first.
        return new CursorLoader(getActivity(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                IMAGE_PROJECTION, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
        // A new list is built on every load, so images removed since the last load drop out.
        imageList = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String path = cursor.getString(cursor.getColumnIndex(IMAGE_PROJECTION[0]));
                String name = cursor.getString(cursor.getColumnIndex(IMAGE_PROJECTION[1]));
                long time = cursor.getLong(cursor.getColumnIndex(IMAGE_PROJECTION[2]));
                // MediaStore may still list files that are gone.
                if (path != null && new File(path).exists()) {
                    imageList.add(new ImageModel(path, name, time));
                }
            } while (cursor.moveToNext());
        }
        // Passing resultList lets the adapter mark images that are already selected.
        adapter.setData(imageList, resultList);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
    }

    /**
     * 选择结果回调，由宿主Activity实现
     */
    public interface Callback {
        /**
         * Single mode: the path of the tapped image.
         */
        void onSingleImageSelected(String path);

        /**
         * Called only for a non-empty photo file written by the camera app.
         */
        void onCameraShot(File imageFile);

        /**
         * Multi mode: the number selected after each toggle.
         */
        void onSelectedChanged(int count);

        /**
         * Multi mode, from the commit button: the live selected list.
         */
        void onCompelete(ArrayList<String> list);
    }
}
