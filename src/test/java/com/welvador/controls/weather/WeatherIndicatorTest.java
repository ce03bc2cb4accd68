/*
 * Checks the weather indicator against a local HTTP stub that serves today's row from a temp file.
 * today rewrites the file with the weekday number, a temperature and a weather title separated by
 * tabs. setDark and setLight then make the indicator fetch again, and waitForText drives the main
 * looper until the new temperature appears, after which the icon is checked.
 */
package com.welvador.controls.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.welvador.controls.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;

import stubs.server.WeatherServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WeatherIndicatorTest {

    /**
     * The row is keyed by LocalDate's weekday value, 1 for Monday to 7 for Sunday, taken on the
     * day the test runs.
     */
    private static void today(File data, String temperature, String title) throws Exception {
        String line = LocalDate.now().getDayOfWeek().getValue() + "\t" + temperature + "\t" + title + "\n";
        Files.write(data.toPath(), line.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Polls up to 200 times, 50 milliseconds apart, about 10 seconds in all, running main-looper
     * tasks each round so posted results can reach the view; the final assert reports the text if
     * it never arrives.
     */
    private static void waitForText(TextView text, String expected) throws Exception {
        for (int i = 0; i < 200 && !expected.contentEquals(text.getText()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(expected, text.getText().toString());
    }

    @Test
    public void showsTemperatureAndTheIconOfTheWeatherTitle() throws Exception {
        File data = File.createTempFile("weather", ".tsv");
        today(data, "5℃", "雾");
        // the control's URL names no port: the server answers on 80 of loopback (stubs/hosts)
        HttpServer server = WeatherServer.start(80, data);
        try {
            WeatherIndicator weather = new WeatherIndicator(RuntimeEnvironment.getApplication());
            ImageView img = weather.findViewById(R.id.img_ctrl_weather);
            TextView right = weather.findViewById(R.id.txt_ctrl_weather_right);
            waitForText(right, "5℃");
            assertEquals("5℃", ((TextView) weather.findViewById(R.id.txt_ctrl_weather_bottom)).getText().toString());
            assertEquals(R.drawable.weather25, shadowOf(img.getDrawable()).getCreatedFromResId());

            today(data, "7℃", "小到中雨");
            // Switching to dark triggers a new fetch, which shows when the temperature changes to
            // 7℃, and the new title's icon replaces the old one.
            weather.setDark();
            waitForText(right, "7℃");
            assertEquals(R.drawable.weather13, shadowOf(img.getDrawable()).getCreatedFromResId());

            // a title with no icon clears the icon
            today(data, "3℃", "冰雹");
            // Switching to light also refetches; since this title has no icon, the image is left
            // with no drawable.
            weather.setLight();
            waitForText(right, "3℃");
            assertNull(img.getDrawable());
        } finally {
            server.stop(0);
            data.delete();
        }
    }
}
