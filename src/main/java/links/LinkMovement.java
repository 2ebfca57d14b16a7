package links;

import android.text.method.LinkMovementMethod;

/**
 * Opens the link under a tap in a TextView's text.
 */
public final class LinkMovement extends LinkMovementMethod {
}
