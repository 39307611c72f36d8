/*
 * Keeps a reference to the card guide activity for code that needs it later.
 */
package guide;

import com.idv.identity.platform.CardGuideActivity;

public final class GuideHolder {
    public final CardGuideActivity activity;

    public GuideHolder(CardGuideActivity activity) {
        this.activity = activity;
    }
}
