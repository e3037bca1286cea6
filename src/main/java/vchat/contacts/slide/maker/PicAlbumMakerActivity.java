/*
 * Screen that previews a slideshow video built from the shared picture paths, lets the user
 * replace or crop each photo, and exports the result. onCreate reads the Slide, copies the paths,
 * builds one PicAlbumMakeProcesser over them and hands it to the presenter for preview. Done
 * starts the export once storage permission is granted. The isMaking flag switches the UI between
 * editing and progress modes and lets back or the left button cancel. The presenter also reads it
 * before reporting a finished file. The processor follows the activity's pause, resume and
 * destroy.
 */
package vchat.contacts.slide.maker;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.innoshortvideo.core.InnoMediaView.InnoMediaVideoView;
import com.blankj.utilcode.util.BarUtils;
import com.innotech.deercommon.ui.FaceToolbar;
import com.innotech.deercommon.utils.StatusBarUtil;
import com.kevin.core.utils.BuildTypeUtil;
import com.kevin.core.utils.DensityUtil;
import com.kevin.core.utils.LogUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;

import vchat.common.helper.PermissionHelper;
import vchat.common.mvp.ForegroundActivity;
import vchat.common.photoprocess.crop.view.CropImageBuilder;
import vchat.common.widget.CommonToast;
import vchat.common.widget.dialog.BottomListDialog;
import vchat.common.widget.progressbar.PercentStyle;
import vchat.common.widget.progressbar.SquareProgressView;
import vchat.contacts.R;
import vchat.contacts.slide.DataKt;
import vchat.contacts.slide.Slide;
import vchat.contacts.slide.maker.util.PicAlbumMakeProcesser;

public class PicAlbumMakerActivity extends ForegroundActivity<PicAlbumMakerPresenter> implements PicAlbumMakerContract.View {
    FaceToolbar toolbar;
    InnoMediaVideoView moviePreviewView;
    RecyclerView photosRecyclerView;
    SquareProgressView progressBar;
    LinearLayout progressValueLayout;
    TextView progressText;

    PicAlbumMakerPhotosAdapter photosAdapter;

    CardView cardView;

    Slide slide;

    /**
     * Working list of photo paths; the adapter and the processor are both given this list, and a
     * crop result edits it in place before being pushed to the processor with setPhotos.
     */
    ArrayList<String> photoPaths = new ArrayList<>();

    /**
     * Built in onCreate right after loadPhotosFromData, so it starts with the loaded paths.
     */
    PicAlbumMakeProcesser makeProcessor = null;

    private void initRecyclerView() {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.HORIZONTAL);
        photosRecyclerView.setLayoutManager(manager);
        photosAdapter = new PicAlbumMakerPhotosAdapter(photoPaths);
        photosRecyclerView.setAdapter(photosAdapter);
        // Tapping a thumbnail opens the replace and crop options for that index.
        photosAdapter.setOnItemClickListener((adapter, view, position) -> {
            showPhotoOptions(position);
        });
    }

    /**
     * Makes the progress bar 6dp larger than the preview card in each direction so it frames the
     * card. It reads the card's measured size, so it is only called from the Done handler, after
     * layout.
     */
    private void resizeProgressBar() {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)progressBar.getLayoutParams();

        params.width = cardView.getWidth() + DensityUtil.dp2px(this, 6);
        params.height  = cardView.getHeight() + DensityUtil.dp2px(this, 6);
        progressBar.setLayoutParams(params);
    }

    /**
     * Returns to editing mode and stops the export. resume is needed because startExport paused
     * the processor before exporting, and the preview would otherwise stay paused.
     */
    private void cancelMaking(){
        isMaking = false;
        setMakingState(isMaking);
        makeProcessor.stopExport();
        makeProcessor.resume();
    }

    public static void start(Context context, Slide slide) {
        Intent intent = new Intent(context, PicAlbumMakerActivity.class);
        intent.putExtra("movie_slide", slide);
        context.startActivity(intent);
    }

    /**
     * Index of the photo whose options were last opened; -1 means none. onActivityResult uses it
     * to pick the entry the cropped image replaces.
     */
    private int selectedPosition = -1;

    private void  showPhotoOptions(int position) {
        selectedPosition = position;
        BottomListDialog.BottomListDialogBuilder builder =  BottomListDialog.builder();
        builder.addItem(new BottomListDialog.Item(R.string.change_photo, dialog -> {
            dialog.dismiss();

            // Posts the index to the shared replace-position data and finishes this screen;
            // whatever observes that data handles the replacement.
            DataKt.getReplacePositionData().postValue(position);
            finish();
        }));

        builder.addItem(new BottomListDialog.Item(R.string.crop, dialog -> {
            dialog.dismiss();

            // Crop output goes to <outputDir>/<slide id>/<position>_<millis>.jpg, e.g. photo 2
            // cropped at time 1000 gives .../<id>/2_1000.jpg, so repeated crops of one photo get
            // separate files.
            String path = slide.getOutputDir().getPath() + "/" + slide.getId() + "/" + position + "_" + System.currentTimeMillis() + ".jpg";
            LogUtil.info("maker_movie", "save path:" + path);
            CropImageBuilder cropBuilder = CropImageBuilder.of(this);
            cropBuilder.setResourcePath(photoPaths.get(position));
            // Request code 10001 ties the crop result back to onActivityResult.
            cropBuilder.setRequestCode(10001);
            cropBuilder.setSavePath(path);
            cropBuilder.build().start();
        }));
        builder.build(this).show();
    }

    @Override
    protected boolean interceptBackPress() {
        // During an export, back cancels it instead of leaving the screen.
        if (isMaking) {
            cancelMaking();
            return true;
        }
        return super.interceptBackPress();
    }


    @Override
    protected int getStatusBarColor() {
        // Sets dark status-bar icons and pushes the content view down by the status-bar height
        // before returning white as the bar color.
        StatusBarUtil.setLightStatusBar(this);
        BarUtils.addMarginTopEqualStatusBarHeight(findViewById(android.R.id.content));
        return R.color.white;
    }

    @Override
    public void onSaveFailed() {
        // Clears the flag before resetting the UI, so later back presses and Done taps act as in
        // editing mode.
        isMaking = false;
        CommonToast.show(getString(R.string.save_failed));
        setMakingState(false);
    }

    /**
     * Appends the shared picture paths to photoPaths rather than replacing them. A null value
     * leaves the list empty, and debug builds show a toast when no photos came in.
     */
    public void loadPhotosFromData() {
        String[] photoPaths = DataKt.getPicturePaths().getValue();
        if (photoPaths != null) {
            for (int i = 0; i < photoPaths.length; i++) {
                this.photoPaths.add(photoPaths[i]);
            }
        }
        if (BuildTypeUtil.isDebug() && this.photoPaths.size() == 0) {
            CommonToast.show("传进来的照片数量为0是为什么？");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a crop result with RESULT_OK is handled; a cancelled crop leaves the photo
        // unchanged.
        if (requestCode == 10001) {
            if (resultCode == RESULT_OK) {
                String croppedImagePath = data.getStringExtra("cropimage_savepath");
                LogUtil.info("maker_movie", "crop path:" + croppedImagePath + " position:" + selectedPosition);
                // With a valid index the cropped file replaces that entry, the thumbnail is
                // refreshed and the processor gets the updated list.
                if (selectedPosition != -1) {
                    this.photoPaths.set(selectedPosition, croppedImagePath);
                    photosAdapter.notifyItemChanged(selectedPosition);
                    makeProcessor.setPhotos(this.photoPaths);
                    // Copies the list into an array and posts it back to the shared picture paths,
                    // e.g. paths [a,b,c] with index 1 cropped to x become [a,x,c].
                    String[] photolist = new String[photoPaths.size()];
                    for (int i = 0; i < photoPaths.size(); i++) {
                        photolist[i] = photoPaths.get(i);
                    }

                   DataKt.getPicturePaths().postValue(photolist);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_picalbum);

        // The Slide comes from start(). Its source dir supplies the processor's folder and
        // configuration.json, and its output dir holds crops and exports.
        slide = getIntent().getParcelableExtra("movie_slide");
        toolbar = findViewById(R.id.toolbar);
        moviePreviewView = findViewById(R.id.movie_preview_view);

        photosRecyclerView = findViewById(R.id.photos_listview);
        progressBar = findViewById(R.id.progress_bar);
        // Progress views stay hidden until an export starts.
        progressBar.setVisibility(View.GONE);
        cardView = findViewById(R.id.cardview);
        progressValueLayout = findViewById(R.id.progressvalue_layout);
        progressText = findViewById(R.id.progress_text);
        progressValueLayout.setVisibility(View.GONE);

        // Photos must be loaded before the processor is built, because it is constructed with
        // photoPaths.
        loadPhotosFromData();

        makeProcessor = new PicAlbumMakeProcesser(slide.getSourceDir().getAbsolutePath(), slide.getSourceDir().getAbsolutePath() + "/configuration.json" ,photoPaths);

        // The toolbar's right text becomes the Done button, sized 71 by 32 dp.
        TextView doneTextView = toolbar.getRightText();
        doneTextView.setVisibility(View.VISIBLE);
        doneTextView.setText(getString(R.string.done));
        doneTextView.setBackgroundResource(R.drawable.common_theme_allcornor_bg);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)doneTextView.getLayoutParams();
        params.height = DensityUtil.dp2px(this, 32);
        params.width = DensityUtil.dp2px(this, 71);
        doneTextView.setLayoutParams(params);

        progressBar.setColor(ContextCompat.getColor(this, R.color.common_color_primary));
        progressBar.setProgress(0.0D);
        progressBar.setWidthInDp(3);

        // Percent text is centered and white; the bar is 3dp wide with rounded corners over a
        // light background track.
        PercentStyle style = new PercentStyle(Paint.Align.CENTER, 150.0f, true);
        style.setTextColor(ContextCompat.getColor(this, R.color.white));
        progressBar.setPercentStyle(style);
        progressBar.setBackgroundBarColor(Color.parseColor("#e3e1fb"));
        progressBar.setRoundedCorners(true, 30.0f);
        progressBar.setShowBackgroundColor(true);

        // The left button cancels an export in progress and otherwise closes the screen.
        toolbar.setLeftClickListener(v -> {
            if (isMaking) {
                cancelMaking();
            } else {
                finish();
            }
        });
        toolbar.setRightClickListener(v -> {
            // Export only runs from the permission success callback.
            PermissionHelper helper = new PermissionHelper(PicAlbumMakerActivity.this);
            helper.setSuccessListener((s) -> {
                LogUtil.log("done click");

                // The isMaking check ignores repeat taps while an export runs. The flag is set
                // before the presenter starts so the presenter's finish check sees it.
                if (!isMaking) {
                    isMaking = true;
                    resizeProgressBar();
                    setMakingState(isMaking);

                    progressValueLayout.setVisibility(View.VISIBLE);

                    presenter.startExport(this, slide, makeProcessor);
                }
            });

            helper.request("android.permission-group.STORAGE");
        });

        initRecyclerView();

        // The presenter prepares the processor in the background and attaches the preview view
        // only after that succeeds.
        presenter.startPreview(makeProcessor, moviePreviewView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Frees the processor when the screen goes away.
        if (makeProcessor != null) {
            makeProcessor.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing here and resuming in onResume keep the processor in step with whether the screen
        // is visible.
        if (this.makeProcessor != null) {
            makeProcessor.pause();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        LogUtil.debug("maker_moive", "onRestart");

        // On returning to the foreground the presenter opens the share screen for a video that
        // finished while the app was in the background.
        if (presenter != null) {
            presenter.sharePendingVideo();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (this.makeProcessor != null) {
            makeProcessor.resume();
        }
    }

    @Nullable
    @Override
    protected PicAlbumMakerPresenter createPresenter() {
        return new PicAlbumMakerPresenter();
    }

    /**
     * True while an export runs. It is set by the Done handler and cleared by cancel, save failure
     * or save success.
     */
    boolean isMaking = false;

    @Override
    public boolean isMaking() {
        return isMaking;
    }

    /**
     * Making mode hides Done and the thumbnails and shows the progress bar and text. Thumbnails
     * are INVISIBLE, so their space stays in the layout. Leaving making mode also resets the bar
     * to 0.
     */
    private void setMakingState(boolean isMaking) {
        if (isMaking) {
            toolbar.getRightText().setVisibility(View.GONE);
            photosRecyclerView.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            progressValueLayout.setVisibility(View.VISIBLE);
        } else {
            toolbar.getRightText().setVisibility(View.VISIBLE);
            photosRecyclerView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            progressValueLayout.setVisibility(View.GONE);
            progressBar.setProgress(0.0);
        }
    }

    /**
     * progress is a percentage, e.g. 42.7: the bar gets 42.7 and the text shows 43%, because the
     * ### pattern keeps no decimals and rounds.
     */
    @Override
    public void updateProgress(float progress) {
        progressBar.setProgress(progress);
        DecimalFormat df = new DecimalFormat("###");
        String value = df.format(progress);
        progressText.setText(value + "%");
    }

    @Override
    public void onSaved(String savedPath) {
        // Only resets the UI; the presenter decides whether to share the file.
        isMaking = false;
        LogUtil.debug("maker_movie", "saved mp4file:" + savedPath);
        setMakingState(isMaking);
    }
}
