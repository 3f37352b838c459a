package com.zenrario.duy.youreye.utils.imaging;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

public class ImageUtils {
  /**
   * Resize back view then use RenderScript library for Blur
   */
  public static Bitmap blurBitmap(Context context, Bitmap source) {

    // A fifth of image size
    Bitmap input = Bitmap.createScaledBitmap(source,
        Math.round(source.getWidth() * 0.2f),
        Math.round(source.getHeight() * 0.2f),
        false);
    // Desired result Bitmap
    Bitmap result = Bitmap.createBitmap(input);

    // Blur it
    RenderScript rs = RenderScript.create(context);
    // The input is a fifth of the source per side, so 1080x1920 becomes 216x384. A side under 3 px
    // rounds to 0, which makes the scaling throw.
    ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
    Allocation allocIn = Allocation.createFromBitmap(rs, input);
    Allocation allocOut = Allocation.createFromBitmap(rs, result);

    //Intensity of Blur (range between 0.0f to 25f)
    script.setRadius(8.5f);
    // Radius 8.5 applies to the shrunken bitmap, so the blur spreads about five times wider at
    // full size.
    script.setInput(allocIn);
    script.forEach(allocOut);
    allocOut.copyTo(result);
    allocIn.destroy();
    allocOut.destroy();
    script.destroy();
    rs.destroy();

    return result;
  }

  public static Bitmap captureView(View view){
    // The view must already be laid out, because a zero width or height makes createBitmap throw.
    Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(returnedBitmap);
    view.draw(canvas);
    return returnedBitmap;
  }

  public static File saveBitmap(Bitmap bitmap){
    String root = Environment.getExternalStorageDirectory().toString();
    File dir = new File(root + "/YOUR EYE");
    dir.mkdirs();
    Random generator = new Random();
    int n = 10000;
    // n ranges from 0 to 9999, so names can repeat; a name already taken is drawn again, and an
    // earlier file is never replaced.
    n = generator.nextInt(n);
    String fname = "YourEye-"+ n +".jpg";
    File file = new File (dir, fname);
    while (file.exists ()) file = new File (dir, "YourEye-" + generator.nextInt(10000) + ".jpg");
    try{
      FileOutputStream out = new FileOutputStream(file);
      bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
      out.flush();
      out.close();
    }catch (Exception e) {
      // A write failure is printed and gives null: there is no saved file.
      e.printStackTrace();
      return null;
    }
    return file;
  }
}
