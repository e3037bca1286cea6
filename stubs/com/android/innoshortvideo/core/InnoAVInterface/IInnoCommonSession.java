/*
 * Stand-in for the maker's short-video SDK (com.android.innoshortvideo, not served), a renderer and a
 * camera device that are not rebuilt: written from the app's callers, with only the members they call.
 * A capture, edit or export session (see InnoAVSession).
 */
package com.android.innoshortvideo.core.InnoAVInterface;

import com.android.innoshortvideo.core.InnoAVFilter.InnoEngineFilter;
import com.android.innoshortvideo.core.InnoAVSource.InnoAVOutput;
import com.android.innoshortvideo.core.InnoAVUtils.InnoAVExportConfig;
import com.android.innoshortvideo.core.InnoMediaView.InnoMediaVideoView;

public interface IInnoCommonSession {

    void setDataSource(InnoAVOutput source);

    void setDataPreview(InnoMediaVideoView view);

    void addFilter(InnoEngineFilter filter);

    void removeFilter(InnoEngineFilter filter);

    void startToSave(InnoAVExportConfig config, IInnoAVSessionListener listener);

    void stopSave();

    void takePhoto(IInnoBufferOut.IImageProcessListener listener);

    void savePicture(IInnoBufferOut.IImageProcessListener listener);

    void destroy();
}
