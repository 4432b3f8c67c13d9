package wo.yinyuetai.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * 分享设置：应用支持的分享平台
 */
public class SharedActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shared);
		findViewById(R.id.title_return_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
