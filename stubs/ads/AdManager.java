// Stand-in for the ad network's SDK, which is not rebuilt here: the banner is a plain "Ad"
// placeholder and an interstitial is a short "Ad" Toast in place of a full-screen ad.
package ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class AdManager {
    public boolean suppressInterstitial = false;
    Context context;

    public AdManager(Context context) {
        this.context = context;
    }

    public void showBanner(LinearLayout layout) {
        TextView banner = new TextView(layout.getContext());
        banner.setText("Ad");
        banner.setGravity(Gravity.CENTER);
        banner.setPadding(0, 16, 0, 16);
        banner.setBackgroundColor(Color.LTGRAY);
        banner.setTextColor(Color.BLACK);
        layout.addView(banner, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    public void showInterstitial() {
        Toast.makeText(context, "Ad", Toast.LENGTH_SHORT).show();
    }
}
