// Native library stand-in (Robolectric shadow): the media library behind EditCliApi (concat, copy).
package com.belraren.mobile.testing;

import com.belraren.shortvideosdk.muxer.jni.NativeMuxer;
import com.belraren.shortvideosdk.widget.EditCliApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the native media library behind EditCliApi (its native methods otherwise answer defaults and
 * never call back): a concat writes its inputs' frames one after another into the output, under the first
 * one's header (NativeMuxer's) with their lengths summed, and a command copies its
 * first input ("-i") to its output (the last word), plain (no real decoding or encoding); each reports the
 * result through EditCliApi.onMediaHandledFinish as the library does. Registered in robolectric.properties.
 */
@Implements(EditCliApi.class)
public class ShadowEditCliApi {

    @Implementation
    protected int mediaConcat(String inputJson, String output, int copyTs, int id) {
        try (FileOutputStream out = new FileOutputStream(output)) {
            JSONArray paths = new JSONObject(inputJson).getJSONArray("path");
            java.io.ByteArrayOutputStream frames = new java.io.ByteArrayOutputStream();
            int[] header = null;
            int duration = 0;
            for (int i = 0; i < paths.length(); i++) {
                byte[] data = Files.readAllBytes(Paths.get(paths.getString(i)));
                int[] its = NativeMuxer.readHeader(paths.getString(i));
                header = header == null ? its : header;
                duration += its == null ? 0 : its[2];
                int skip = its == null ? 0 : NativeMuxer.HEADER_SIZE;
                frames.write(data, skip, data.length - skip);
            }
            if (header != null) {
                NativeMuxer.writeHeader(out, header[0], header[1], duration);
            }
            frames.writeTo(out);
        } catch (IOException | JSONException e) {
            EditCliApi.onMediaHandledFinish(id, -1, output);
            return -1;
        }
        EditCliApi.onMediaHandledFinish(id, EditCliApi.Companion.getRESULT_SUCCESS(), output);
        return 0;
    }

    @Implementation
    protected void mediaCmdProcess(String input, int callbackData, int taskId) {
        String[] words = input.trim().split("\\s+");
        String output = words[words.length - 1];
        int result = EditCliApi.Companion.getRESULT_SUCCESS();
        for (int i = 0; i < words.length - 1; i++) {
            if (words[i].equals("-i")) {
                try {
                    Files.copy(Paths.get(words[i + 1]), Paths.get(output), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException e) {
                    result = -1;
                }
                break;
            }
        }
        EditCliApi.onMediaHandledFinish(taskId, result, output);
    }
}
