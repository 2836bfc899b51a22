// Stand-in for the ad SDK (serves no ads).
package d.b.b.a.a;

import android.content.Context;
import android.view.View;

import d.b.b.a.e.a.ho2;

/** Banner view. It never shows an ad, so it is empty and takes no space. */
public class h extends View {
    /** Banner controller; MainActivity forwards pause, resume and destroy to it. */
    public final ho2 b = new ho2();

    public h(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(f adSize) {
    }

    /** Requests a banner; does nothing. */
    public void a(e_2 request) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }
}
