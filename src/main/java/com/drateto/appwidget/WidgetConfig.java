package com.drateto.appwidget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import com.drateto.finance.sqlite.record.WidgetInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Configuration screen the home screen opens when a widget is added: the user enters the stock
 * code and picks dark or light colours; OK builds the widget's settings (buildWidgetInfo) and
 * saves them (saveConfig). Leaving without OK cancels the widget.
 */
public abstract class WidgetConfig extends Activity {

	/** A choice of the screen; value is what the widget stores. */
	public static class DataSource {
		public String name;
		public String value;

		public DataSource(String name, String value) {
			this.name = name;
			this.value = value;
		}
	}

	/** Text colour theme and background of the widget (0 dark, 1 light). */
	public static class ColorPick {
		public int theme;
		public int background;

		public ColorPick(int theme, int background) {
			this.theme = theme;
			this.background = background;
		}
	}

	protected int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	protected int widgetType;
	protected int resultCode = RESULT_CANCELED;

	private EditText stockInput;
	private RadioButton lightTheme;

	public WidgetConfig(int widgetType) {
		this.widgetType = widgetType;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null && intent.getExtras() != null) {
			appWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		// Until OK, leaving the screen removes the widget again.
		Intent result = new Intent();
		result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		setResult(resultCode, result);
		if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finish();
			return;
		}
		setContentView(R.layout.appwidget_config);
		stockInput = (EditText) findViewById(R.id.appwidget_config_stock);
		lightTheme = (RadioButton) findViewById(R.id.appwidget_config_theme_light);
		Button ok = (Button) findViewById(R.id.appwidget_config_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getStockCode().length() == 0) {
					stockInput.setError(getString(R.string.appwidget_config_stock_hint));
					return;
				}
				saveConfig(buildWidgetInfo());
			}
		});
	}

	private String getStockCode() {
		return stockInput.getText().toString().trim();
	}

	/** The carriers the quotes can be asked through; the first (no carrier) is the default. */
	protected List<Object> getChargeSources() {
		List<Object> list = new ArrayList<Object>();
		list.add(new DataSource(getString(R.string.appwidget_config_charge_default), ""));
		return list;
	}

	/** The stock entered on the screen. */
	protected List<Object> getStockSources() {
		List<Object> list = new ArrayList<Object>();
		list.add(new DataSource(getStockCode(), getStockCode()));
		return list;
	}

	/** The colours picked on the screen. */
	protected List<Object> getColorPicks() {
		List<Object> list = new ArrayList<Object>();
		int pick = lightTheme != null && lightTheme.isChecked() ? 1 : 0;
		list.add(new ColorPick(pick, pick));
		return list;
	}

	protected abstract WidgetInfo buildWidgetInfo();

	protected abstract void saveConfig(WidgetInfo widget);
}
