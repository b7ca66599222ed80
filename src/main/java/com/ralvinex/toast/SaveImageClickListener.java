/*
 * Saves a picture of the quick-login toast when its button is pressed. The content view's drawing
 * cache is written as a PNG, named by the current time in milliseconds, at the root of external
 * storage. The media scanner is then told about the file, a result toast is shown and the toast is
 * dismissed.
 */
package com.ralvinex.toast;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.ralvinex.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;

final class SaveImageClickListener implements View.OnClickListener
{
  private final View contentView;
  
  final QuickLoginToast owner;

  SaveImageClickListener(QuickLoginToast owner, View contentView)
  {
    this.owner = owner;
    this.contentView = contentView;
  }

  @Override
  public final void onClick(View view)
  {
    try
    {
      this.contentView.setDrawingCacheEnabled(true);
      this.contentView.buildDrawingCache();
      Bitmap bitmap = this.contentView.getDrawingCache();
      // A null cache skips writing entirely, and the result toast then reports failure.
      if (bitmap != null)
      {
        String sdcard = Environment.getExternalStorageDirectory().getPath();
        String path = sdcard + File.separator + System.currentTimeMillis() + ".png";
        File file = new File(path);

        FileOutputStream stream = new FileOutputStream(file);
        try
        {
          bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
          stream.flush();
        }
        finally
        {
          // Closing in finally releases the file even when compression or flush throws, and that
          // exception still reaches the outer catch.
          stream.close();
        }

        // Let the media scanner add the saved image to the gallery
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(file));
        owner.context.sendBroadcast(intent);
      }
      this.contentView.setDrawingCacheEnabled(false);
      ToastUtils.show(owner.context, bitmap != null ? "保存成功" : "保存失败");
    }
    catch (Exception e)
    {
      ToastUtils.show(owner.context, "保存失败");
    }
    // Runs after both success and failure, so the toast always closes after a save attempt.
    owner.dismiss();
  }
}
