package com.jalmevia.LangAIKit;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONException;
import org.json.JSONObject;
import org.tensorflow.lite.Interpreter;

/** Runs the hair segmentation TFLite model on image frames.
  * The models and data stats are loaded from the assets, the profiling metrics from the app's files dir. */

public class TFLiteInterprerHair implements ITFLiteInterpreter
{
    /** Tag for the {@link Log}. */
    private static final String TAG = "TFLiteHair";

    /** Buffer used to extract scaled image data from the input image. */
    private ByteBuffer mScaledImgBuffer;
    /**
     * These defaults remain only when the data-stats JSON cannot be parsed.
     */
    private float mImgMean = 121.80908f;
    private float mImgStd = 76.201065f;
    /**
     * The outer dimension is a batch of one to match the output shape. The mask is also fed back
     * as the next frame's input channel.
     */
    private byte[][] mPixelClasses;  
    private int maskTotalBytes;
    private boolean mIsValid = true;
 
    private Context mContext;
    private Interpreter mTFLite;
    private Params mParams;
    private JSONObject mProfileMetrics;

    
    private static final boolean VERBOSE = false;

    

    public TFLiteInterprerHair(Context ctx)
    {
        mContext = ctx;

         // Get model parameters
        mParams = new Params(Params.HAIR);
       
        // For hair this is 256*256*2*1 = 131072 bytes.
        int imageTotalBytes = mParams.getInputHeight() * mParams.getInputWidth() * mParams.getNumChannels() * mParams.getNumBytes();

        mScaledImgBuffer = ByteBuffer.allocateDirect(imageTotalBytes);

        mScaledImgBuffer.order(ByteOrder.nativeOrder());
        
        // For hair this is 256*256*1 = 65536 bytes.
        maskTotalBytes = mParams.getMaskWidth() * mParams.getMaskHeight() * mParams.getNumClasses();

        // Starts zero-filled, so the first frame's mask channel is all mean.
        mPixelClasses = new byte[1][maskTotalBytes];

        AssetManager assetManager = mContext.getAssets();

        // Fetch img data stats
        String stats = FileUtils.loadJsonFromAssets(assetManager, mParams.getDataStatsFile(0));

        try 
        {
            JSONObject obj = new JSONObject(stats);
            // Both values are stored as strings and parsed here. If "std" is missing, mean is
            // already updated while std keeps its default.
            mImgMean = Float.valueOf(obj.getString("mean"));
            mImgStd = Float.valueOf(obj.getString("std"));
        } 
        catch (JSONException e) 
        {
              e.printStackTrace();
        }
        
        //This call initializes the interprer (model and kernels)

        try 
        {
            mTFLite = getInterpreter(assetManager);
        } 
        catch (IOException e) 
        {
            Log.e(TAG, e.toString());
        }

    }
    
     /**
       * run TflLite interpreter in JNI land
       * @param   addr      native input address
       * @param   stride    stride of input buffer in bytes
       * @return  byte buffer containing custom mask 
    */

    @Override
    public byte[] run(long addr, int stride)
    {
        // The input must be built before inference because it reads the previous mask, which
        // inference then overwrites.
        processScaledImageBuffer(addr, stride, mScaledImgBuffer);
       
        inferenceImage(mScaledImgBuffer, mPixelClasses);

        // Returns the shared array, so the next run overwrites it. Callers that keep a mask must
        // copy it.
        return mPixelClasses[0];
    }




    /**
       * run TflLite interpreter in Java land
       * @param   imgData  input is passed in as an array of rgb pixels.
       * @return  byte buffer containing custom mask 
       */
    @Override
    public byte[] run(int[] imgData)
    {
        
        processScaledImageBuffer(imgData);
        
        inferenceImage(mScaledImgBuffer, mPixelClasses);

        return mPixelClasses[0];
    }

 
    /** 
      * Sleep for the specified num of ms, then return a dummy alternating mask.
      */
    @Override
    public byte[] testRun(int sleepMillis)
    {
        int i;

        // An interrupt only cuts the sleep short; the dummy mask is still returned.
        try {Thread.sleep(sleepMillis);} catch (InterruptedException e){e.printStackTrace();};

        // This includes numBytes, so hair gives 256*256*1*1 = 65536 bytes.
        int maskTotalBytes = mParams.getMaskWidth() * mParams.getMaskHeight() * mParams.getNumClasses() * mParams.getNumBytes();

        byte[] ret = new byte[maskTotalBytes];
       
        for (i=0; i<ret.length; i++)
        {
            // Even indices get 129 and odd indices get 0.
            ret[i] = (i%2==0) ? (byte)(mParams.getThreshold()+1) : (byte)(0);
        }

        return ret;
    }

    /**
       * cleanup
       *
       */
    @Override
    public void close()
    {
        // clear resets position and limit but does not free the buffer.
        mScaledImgBuffer.clear();
        mTFLite.close();
    } 
 

      /** Load the model file from Assets 
       *  Fetch saved optimal model config parameters if they exist
       *  Initialize interpeter
       */

    private Interpreter getInterpreter(AssetManager assets) throws IOException 
    {
        // Desired threads and model
        int modelToUse = 0; 
        // Two threads are used on the path after a metrics file fails to read or parse.
        int desiredThreads = 2;

        Interpreter.Options options = new Interpreter.Options();

        options.setUseNNAPI(false);
        options.setInputShape(mParams.getInputWidth(), mParams.getInputHeight(), mParams.getNumChannels());

        FileInputStream is = null;
        try 
        {
            is = new FileInputStream(new File(mContext.getFilesDir(), mParams.getModelMetricFile()));
        } 
        catch(FileNotFoundException fe)
        {
            Log.e(TAG, "No profiling file: " + fe);
            // Without a metrics file, the model at index 0 is used.
            return new Interpreter(FileUtils.loadEncryptedModel(assets, mParams.getModelFile(modelToUse)));
        }  
        try 
        {
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String json = new String(buffer, "UTF-8");

            JSONObject obj = new JSONObject(json);

            // The metrics file holds one object per type name, such as "HAIR", with "threads" and
            // "model" entries. mProfileMetrics stays set even if the later keys are missing.
            mProfileMetrics = obj.getJSONObject(mParams.getType());
            desiredThreads = mProfileMetrics.getInt("threads");
            // An out-of-range model index wraps through getModelFile.
            modelToUse = mProfileMetrics.getInt("model");

            options.setNumThreads(desiredThreads);
            return new Interpreter(FileUtils.loadEncryptedModel(assets, mParams.getModelFile(modelToUse)), options);
        }catch (IOException ix)
        {
            ix.printStackTrace();
        }catch (JSONException jex)
        {
            jex.printStackTrace();
        }

        // All we can do is disable the feature
        Log.d(TAG, "No model is valid");

        // Reached only when the metrics file exists but cannot be read or parsed. An interpreter
        // is still returned, using the model index chosen so far.
        mIsValid = false;

        options.setNumThreads(desiredThreads);

        return new Interpreter(FileUtils.loadEncryptedModel(assets, mParams.getModelFile(modelToUse)), options);
    }


    /** Native code appends channels and writes directly to the ByteBuffer 
      * Given the desired output width and height, and the mask width and height
      */
    private void processScaledImageBuffer(long addr, int stride, ByteBuffer bb)
    {
        // Native side writes the grayscale pixels with the previous mask appended as a 2nd channel
         ImgUtils._appendGrayDataMask((int)mParams.getInputWidth(), (int)mParams.getInputHeight(), 
                    (int)mParams.getMaskWidth(), (int)mParams.getMaskHeight(),
                    mPixelClasses[0], 
                    (float)mImgStd, (float)mImgMean,
                    addr, (int)stride, bb);
    }


 
    /** Gray scale pixel data from input image buffer, previous mask appended to byte array as 2nd Channel. 
      * Writes to ByteBuffer for tfLite interpreter.
      */

    private void processScaledImageBuffer(int[] data ) 
    {
       // This writes from arrayOffset, so it only fills mScaledImgBuffer when that buffer has a
       // backing array.
       ImgUtils.appendGrayDataMask(data, mPixelClasses[0], mScaledImgBuffer, mParams, this.mImgStd, this.mImgMean);
    }

 
  

    /** Runs the interpreter on the input buffer, writing the mask into pixelClasses.
       */
    private void inferenceImage(ByteBuffer imgBuffer, byte[][] pixelClasses)
    {
        SystemClock.uptimeMillis();
        // The output shape is [1][maskWidth*maskHeight], written into pixelClasses[0].
        mTFLite.run(imgBuffer, pixelClasses);
        SystemClock.uptimeMillis();

       // Integer division truncates; for example, 12,900,000 ns gives 12 ms.
       long native_inference_time = (mTFLite.getLastNativeInferenceDurationNanoseconds()/1000l/1000l);
    }

    @Override
    public final int getInputWidth() { return mParams.getInputWidth(); }
    @Override
    public final int getInputHeight() { return mParams.getInputHeight(); }
    @Override
    public final int getInputChannels() { return mParams.getNumChannels(); }
    @Override
    public final int getNumClasses() { return mParams.getNumClasses(); }
    @Override
    public final int getMaskWidth() { return mParams.getMaskWidth(); }
    @Override
    public final int getMaskHeight() { return mParams.getMaskHeight(); }
    @Override
    public final int getThreshold() { return mParams.getThreshold(); }
    @Override
    public final JSONObject getProfileMetrics() { return mProfileMetrics; }
    @Override
    public final boolean isValid() { return mIsValid; }
}
