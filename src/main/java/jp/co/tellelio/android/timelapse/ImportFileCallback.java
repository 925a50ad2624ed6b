/*
 * Passes each file that a FileReadyListener reports as ready to ImportActivity.loadVideo by its
 * path, so the import screen loads it.
 */
package jp.co.tellelio.android.timelapse;

import java.io.File;

import jp.co.tellelio.android.timelapse.util.FileReadyListener;

final class ImportFileCallback
  implements FileReadyListener
{
  final ImportActivity activity;
  
  ImportFileCallback(ImportActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onFileReady(File file)
  {
    this.activity.loadVideo(file.getPath());
  }
}
