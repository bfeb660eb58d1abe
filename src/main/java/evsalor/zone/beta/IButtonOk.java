/*
 * Adds only a context constructor that passes straight to IngressButton.
 */
package evsalor.zone.beta;

import android.content.Context;

public class IButtonOk extends IngressButton {

	public IButtonOk(Context context) {
		super(context);
	}
	
}
