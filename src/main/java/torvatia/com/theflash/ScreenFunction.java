package torvatia.com.theflash;

import android.app.Activity;
import android.widget.ImageView;

public class ScreenFunction {
    // makes the ImageView with the given id show the given drawable
    public static void setBackground(final Activity activity, final int imageViewId, final int drawableId) {
        ImageView imageView = activity.findViewById(imageViewId);
        imageView.setImageResource(drawableId);
    }
}
