package evsalor.zone.beta;

import android.content.Context;
import android.widget.Button;

/**
 * The game's plain button; IButtonOk builds one from code.
 */
public class IngressButton extends Button {

	public IngressButton(Context context) {
		super(context);
	}
}
