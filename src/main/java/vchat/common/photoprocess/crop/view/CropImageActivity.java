/*
 * Screen that shows an image in a crop view and returns the cropped file to its caller.
 * startCropActivity packs the crop options into intent extras; initView reads them back, sizes the
 * crop frame, wires the toolbar buttons and requests storage permission, and only a granted
 * request starts image loading through the presenter. The presenter reports the readable file path
 * back through onResourcePath, and saveCroppedImage refuses to save until that path is set.
 * onImageSaved returns the saved path with RESULT_OK, while back, a denied permission or a failed
 * save finish with RESULT_CANCELED.
 */
package vchat.common.photoprocess.crop.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.innotech.deercommon.ui.FaceToolbar;
import com.kevin.core.utils.BuildTypeUtil;
import com.kevin.core.utils.DensityUtil;
import com.kevin.core.utils.LogUtil;

import vchat.common.R;
import vchat.common.helper.PermissionHelper;
import vchat.common.mvp.ForegroundActivity;
import vchat.common.widget.CommonToast;

public class CropImageActivity extends ForegroundActivity<CropImageContract.Presenter> implements CropImageContract.View {

    protected FaceToolbar toolbar;

    protected CropImageView cropImageView;

    /**
     * Starts as the path from the intent and is replaced by the path the presenter reports once
     * the image is prepared.
     */
    String resourcePath;

    Uri resourceUri;

    String savePath;

    /**
     * Crop frame size in pixels; a 0 in either dimension makes initView fall back to a 300dp
     * square.
     */
    int cropWidth = 0;

    int cropHeight = 0;

    /**
     * Width divided by height; when non-zero it overrides any cropWidth and cropHeight passed in.
     */
    float aspectRatio = 0;

    int cropShape = CropImageView.SHAPE_RECT;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cropimage;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The translucent status bar flag lets the layout draw beneath the status bar.
        getWindow().getAttributes().flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;

        toolbar = findViewById(R.id.face_toolbar);
        cropImageView = findViewById(R.id.crop_image);
        toolbar.setLeftImage(R.mipmap.topbar_back_white);
        toolbar.setTitleText(getString(R.string.crop));
        toolbar.setTitleColorRes(R.color.white);
        TextView mRightOptionText = toolbar.getRightText();
        mRightOptionText.setVisibility(View.VISIBLE);
        mRightOptionText.setText(getString(R.string.ok));
        mRightOptionText.setBackgroundResource(R.drawable.common_red_allcornor16_bg);
        // The right text is resized to wrap its label, with padding, so the red rounded background
        // fits around the text.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mRightOptionText.getLayoutParams();
        params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        mRightOptionText.setLayoutParams(params);
        mRightOptionText.setPadding(DensityUtil.dp2px(this, 21), DensityUtil.dp2px(this, 5), DensityUtil.dp2px(this, 21), DensityUtil.dp2px(this, 5));
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.black));

        resourcePath = getIntent().getStringExtra(CropImageBuilder.KEY_RESOURCE_PATH);
        savePath = getIntent().getStringExtra(CropImageBuilder.KEY_SAVE_PATH);
        aspectRatio = getIntent().getFloatExtra(CropImageBuilder.KEY_ASPECT_RATIO, 0);
        cropWidth = getIntent().getIntExtra(CropImageBuilder.KEY_WIDTH, 0);
        cropHeight = getIntent().getIntExtra(CropImageBuilder.KEY_HEIGHT, 0);
        cropShape = getIntent().getIntExtra(CropImageBuilder.KEY_CROPSHAPE, CropImageView.SHAPE_RECT);
        resourceUri = getIntent().getParcelableExtra(CropImageBuilder.KEY_RESOURCE_URI);
        cropImageView.setNeedCornor(false);
        cropImageView.setImageHandleTarget(true);
        // Example: on a 1080px-wide screen where 32dp is 96px, cropWidth is 1080 - 192 = 888, and
        // a ratio of 1.5 gives cropHeight 888 / 1.5 = 592.
        if (aspectRatio != 0) {
            cropWidth = DensityUtil.getScreenWidth() - DensityUtil.dp2px(this, 32) * 2;
            cropHeight = (int) (cropWidth / aspectRatio);
        }
        LogUtil.debug("kevin_crop", "crop width:" + cropWidth + " height:" + cropHeight);
        cropImageView.setCropShape(cropShape);
        // With no ratio and no explicit size both values are still 0, so the frame falls back to a
        // 300dp square.
        if (cropWidth == 0 || cropHeight == 0) {
            cropImageView.setCropSize(DensityUtil.dp2px(this, 300), DensityUtil.dp2px(this, 300));
        } else {
            cropImageView.setCropSize(cropWidth, cropHeight);
        }

        toolbar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CropImageActivity.this.setResult(Activity.RESULT_CANCELED);
                CropImageActivity.this.finish();
            }
        });
        toolbar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCroppedImage();
            }
        });

        PermissionHelper permissionHelper = new PermissionHelper(this);
        // startCrop ignores the path it is given; the crop source comes from the intent's path or
        // URI.
        permissionHelper.setSuccessListener(path -> startCrop(path));
        permissionHelper.setFailListener(new PermissionHelper.PermissionFailListener() {
            @Override
            public void onFailed(String group, String permission, int requestCode) {
                cancelAndFinish();
            }
        });
        // Image loading waits on this request; a denial cancels and closes the screen before any
        // image is shown.
        permissionHelper.request(Manifest.permission_group.STORAGE);
    }

    private void cancelAndFinish() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    private void startCrop(String path) {
        // With neither a path nor a URI nothing is loaded, and the screen stays open with an empty
        // crop view.
        if (!TextUtils.isEmpty(resourcePath) || resourceUri != null) {
            presenter.prepareImage(resourcePath, resourceUri, cropImageView);
        }
    }

    @Override
    public void onResourcePath(String resourcePath) {
        // For a URI source this is the file the presenter copied the image to, which gives saving
        // a file path to work from.
        this.resourcePath = resourcePath;
    }

    @Nullable
    @Override
    protected CropImageContract.Presenter createPresenter() {
        return new CropImagePresenterImpl();
    }

    @Override
    protected boolean isTitleBarAllowed() {
        return false;
    }

    public void saveCroppedImage() {
        // Saving before an image was prepared does nothing; the toast appears only in non-release
        // builds.
        if (TextUtils.isEmpty(resourcePath)) {
            if (!BuildTypeUtil.isRelease())
                CommonToast.show("no resource image");
            return;
        }
        presenter.saveCroppedImage(savePath, resourcePath, cropImageView);
    }

    @Override
    public void onImageSaved(String path) {
        LogUtil.debug("kevin_cropimage", "saved image path:" + path);
        Intent i = new Intent();
        i.putExtra(CropImageBuilder.KEY_SAVE_PATH, path);
        setResult(Activity.RESULT_OK, i);
        finish();
    }

    @Override
    public void onCropFailed() {
        cancelAndFinish();
    }


    /**
     * Every option is written under the keys that initView reads.
     */
    public static void startCropActivity(Context context, CropImageBuilder.CropOptions cropOptions) {
        Intent i = new Intent(context, CropImageActivity.class);
        i.putExtra(CropImageBuilder.KEY_RESOURCE_PATH, cropOptions.resourcePath);
        i.putExtra(CropImageBuilder.KEY_SAVE_PATH, cropOptions.savePath);
        i.putExtra(CropImageBuilder.KEY_WIDTH, cropOptions.width);
        i.putExtra(CropImageBuilder.KEY_HEIGHT, cropOptions.height);
        i.putExtra(CropImageBuilder.KEY_ASPECT_RATIO, cropOptions.aspectRatio);
        i.putExtra(CropImageBuilder.KEY_CROPSHAPE, cropOptions.cropShape);
        i.putExtra(CropImageBuilder.KEY_RESOURCE_URI, cropOptions.resourceUri);
        // Non-activity contexts start nothing; a requestCode of -1 starts the screen without
        // expecting a result back.
        if (context instanceof Activity) {
            if (cropOptions.requestCode != -1) {
                ((Activity) context).startActivityForResult(i, cropOptions.requestCode);
            } else {
                context.startActivity(i);
            }
        }
    }
}
