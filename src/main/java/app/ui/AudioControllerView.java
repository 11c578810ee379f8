package app.ui;

import android.content.Context;
import android.widget.MediaController;

/** The controller of a sheet's audio: it stays shown while the audio plays, until stopAudio(). */
public class AudioControllerView extends MediaController {
    public AudioControllerView(Context context) {
        super(context);
    }

    @Override
    public void show() {
        // 0 means no timeout: the controller stays shown until it is hidden.
        super.show(0);
    }

    /**
     * Left empty so that nothing but stopAudio() hides the controller.
     */
    @Override
    public void hide() {
    }

    public void stopAudio() {
        super.hide();
    }
}
