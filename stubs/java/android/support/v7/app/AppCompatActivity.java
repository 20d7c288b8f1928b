// Stand-in for android.support.v7.app.AppCompatActivity (real name of app.e).
package android.support.v7.app;

public class AppCompatActivity extends e {
}
