/*
 * Loads one of two TensorFlow Lite model files from the app assets and builds an interpreter that
 * runs on four threads. The side number picks the model. The interpreter is created once in the
 * constructor and exposed as a final field. The constructor declares IOException.
 */
package idcard;

import android.app.Activity;

import processing.FrameProcessor;

import java.io.File;
import java.io.IOException;

import org.tensorflow.lite.InterpreterApi;

public final class IdCardDetector extends FrameProcessor<IdCardResult> {

    public final InterpreterApi interpreter;

    public IdCardDetector(Activity context, int side) throws IOException {
        File model;
        // 1 selects the front side model, anything else the back side model
        if (side == 1) {
            model = FrameProcessor.getAssetFile(context, "id_front.tflite");
        } else {
            model = FrameProcessor.getAssetFile(context, "id_back.tflite");
        }
        // createOptions returns a new Options object on each call, so every detector gets its own
        // thread setting.
        interpreter = InterpreterApi.create(model, createOptions());
    }

    public static InterpreterApi.Options createOptions() {
        InterpreterApi.Options options = new InterpreterApi.Options();
        options.setNumThreads(4);
        return options;
    }

}
