/*
 * Shows the ingression_text_view layout when the activity is created, then runs an empty init
 * hook.
 */
package evsalor.zone.beta;

import android.app.Activity;
import android.os.Bundle;

public class CodeEntranceActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ingression_text_view);
		
		init();
	}
	
	private void init(){
	}
}
