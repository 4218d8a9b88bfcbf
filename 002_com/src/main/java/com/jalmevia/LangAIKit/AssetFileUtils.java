/*
 * Reads model and text files from the app's assets through an AssetManager. loadModelBuffer
 * memory-maps the asset with mapAssetModel and copies it into a byte array. It passes the bytes
 * through the codec calls ModelEncoder.encode, ModelTransform.transform and ModelDecoder.decode,
 * in that order. It returns the result in a direct, native-order buffer that can be handed to a
 * TensorFlow Lite Interpreter. readAssetText returns a whole asset as a UTF-8 string, or null if
 * reading fails.
 */
package com.jalmevia.LangAIKit;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.util.Log;

import com.jalmevia.LangAIKit.codec.ModelDecoder;
import com.jalmevia.LangAIKit.codec.ModelEncoder;
import com.jalmevia.LangAIKit.codec.ModelTransform;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

/** Functions to read the model and metadata files. */
class AssetFileUtils {
  private static final String TAG = "FileUtils";

  /**
   * Loads and prepares a TensorFlow Lite model for inference.
   */
  static ByteBuffer loadModelBuffer( AssetManager mgr, String file )
          throws IOException {
    // Mapping goes through openFd, which only works for assets stored uncompressed in the APK.
    MappedByteBuffer modelBuffer = mapAssetModel( mgr, file );
    // The codec calls take a byte array, so the mapped region is copied to the heap first.
    byte [] bytes = new byte[modelBuffer.remaining()];
    modelBuffer.get(bytes);

    // Each codec step consumes the previous step's output, so the nesting order fixes the order of
    // the calls.
    byte [] decodeBuffer = ModelDecoder.decode( ModelTransform.transform(ModelEncoder.encode(bytes)));

    // The buffer is sized to the decoded length, which can differ from the asset's length.
    ByteBuffer byteBuffer =
            ByteBuffer.allocateDirect(decodeBuffer.length).order(ByteOrder.nativeOrder());

    byteBuffer.put(decodeBuffer);

    return byteBuffer;
  }

  /**
   * Reads a model metadata file (JSON format) into a string.
   */
  static String readAssetText( AssetManager mgr, String file) {
    try {
      InputStream inputStream = mgr.open(file);
      int size = inputStream.available();
      byte[] buffer = new byte[size];
      inputStream.read(buffer);
      inputStream.close();
      // Callers get null instead of an exception, so they must handle a null return.
      return new String(buffer, "UTF-8");
    } catch (IOException ex) {
      ex.printStackTrace();
      return null;
    }
  }

  /** Get buffer from the model in `assets` directory. */
  private static MappedByteBuffer mapAssetModel( AssetManager mgr, String file) throws IOException {
    // try-with-resources closes the descriptor and stream, but the returned mapping stays usable
    // after its channel is closed.
    try (AssetFileDescriptor fileDescriptor = mgr.openFd(file);
         FileInputStream inputStream = new FileInputStream(fileDescriptor.getFileDescriptor())) {
      FileChannel fileChannel = inputStream.getChannel();
      // The asset sits inside the larger APK file, so the mapping starts at this offset and covers
      // only the declared length.
      long startOffset = fileDescriptor.getStartOffset();
      long declaredLength = fileDescriptor.getDeclaredLength();
      Log.d( TAG,
              "loadModel fileChannel:" + fileChannel + " map startOffset:" + startOffset + " declaredLength:" + declaredLength  );
      return fileChannel.map(FileChannel.MapMode.READ_ONLY, startOffset, declaredLength);
    }
  }

}
