package messaging;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Stand-in for Flutter's host activity: it makes the messenger and a plain View as the drawing
 * surface, then lets the subclass register its channels in configureFlutterEngine.
 */
public class FlutterActivity extends Activity {
    public BinaryMessenger messenger;

    public View flutterView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.messenger = new BinaryMessenger();
        this.flutterView = new View(this);
        setContentView(this.flutterView);
        configureFlutterEngine(this.messenger);
    }

    /**
     * Empty in this stub, whereas Flutter's default registers the generated plugins.
     */
    public void configureFlutterEngine(BinaryMessenger messenger) {
    }
}
