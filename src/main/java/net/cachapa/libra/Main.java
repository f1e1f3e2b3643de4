package net.cachapa.libra;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The main screen. (First shape: the start issue fills it in.)
 */
public class Main extends AppCompatActivity {
	public enum CHART_TYPE { WEIGHT, BMI, BODY_MASS }

	public void closeDatabaseList() {
	}
}
