/*
 * 启动命令（根目录的 ./start，README 的 Start）：起 API 服务器替身 ApiServer，在宿主 Robolectric 里
 * 从清单的启动界面运行应用，直到主界面（ActMain，--old 时旧的 MainActivity）播出第一个频道。
 * 宿主只做自己那份：按清单授予权限（如用户所为），给媒体播放器流地址的媒体信息（如设备所为），
 * 启动应用要启动的界面，走时钟。每经过一个界面写 target/start-<n>-<界面>.png，并打印界面上显示的内容。
 * 类名不以 Test 结尾：平常的 mvn test 不跑它。
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class Start {
    private final List<MediaPlayer> players = new ArrayList<>();
    private final Map<VideoView, String> opened = new HashMap<>();

    @Test
    public void start() throws Exception {
        ApiServer server = ApiServer.start(80);
        try {
            run();
        } finally {
            server.stop();
        }
    }

    private void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String pkg = app.getPackageName();
        PackageManager pm = app.getPackageManager();
        // 用户在授权框里点“允许”：清单申请的权限
        shadowOf(app).grantPermissions(pm.getPackageInfo(pkg, PackageManager.GET_PERMISSIONS).requestedPermissions);
        // 设备能播任何给它的流地址：半秒后准备好；直播流播不完（时长取最大值，-1 会立即播完）
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(Integer.MAX_VALUE, 500));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Intent intent = Boolean.getBoolean("start.old")
                ? new Intent().setClassName(pkg, pkg + ".activity.LoadingActivity")
                : pm.getLaunchIntentForPackage(pkg);
        for (int n = 1; intent != null; n++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            Activity activity = controller.get();
            Intent next = null;
            long end = System.currentTimeMillis() + 60_000;
            while (next == null && playing() == null && System.currentTimeMillis() < end) {
                device(activity.getWindow().getDecorView());
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(10);  // OkHttp 在自己的线程上应答
                next = shadowOf(activity).getNextStartedActivity();
            }
            screen(n, activity);
            if (next == null && playing() == null)
                throw new AssertionError(type.getSimpleName() + " went nowhere in 60 s");
            if (next != null)
                controller.pause().stop();
            intent = next;
        }
    }

    /** 设备上的 VideoView 对给它的地址开一个 MediaPlayer，准备好后开播并报首帧；宿主的 VideoView 不做，这里替它做 */
    private void device(View view) throws Exception {
        if (view instanceof VideoView) {
            VideoView video = (VideoView) view;
            ShadowVideoView shadow = shadowOf(video);
            String path = shadow.getVideoPath();
            if (shadow.getCurrentVideoState() == ShadowVideoView.START && path != null && !path.equals(opened.put(video, path))) {
                MediaPlayer player = new MediaPlayer();
                player.setDataSource(path);
                player.setOnPreparedListener(mp -> {
                    // The player is started before the app's own OnPreparedListener runs, while
                    // Android's VideoView calls that listener first and only then starts playback.
                    mp.start();
                    if (shadow.getOnPreparedListener() != null)
                        shadow.getOnPreparedListener().onPrepared(mp);
                    // A single MEDIA_INFO_VIDEO_RENDERING_START, with extra 0, goes to the view's
                    // info listener straight after preparation, whereas on a device the player
                    // reports it only when the first frame is drawn.
                    MediaPlayer.OnInfoListener info = ReflectionHelpers.getField(video, "mOnInfoListener");
                    if (info != null)
                        info.onInfo(mp, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
                });
                player.prepareAsync();
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                device(((ViewGroup) view).getChildAt(i));
        }
    }

    private MediaPlayer playing() {
        for (MediaPlayer player : players)
            if (shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED)
                return player;
        return null;
    }

    /** 把界面画成 PNG，并打印它显示的文字和正在播放的地址 */
    private void screen(int n, Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        String file = "target/start-" + n + "-" + activity.getClass().getSimpleName() + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + n + ". " + activity.getClass().getName() + " -> " + file);
        List<String> texts = new ArrayList<>();
        texts(decor, texts);
        System.out.println("   shows: " + (texts.isEmpty() ? "(no text: image only)" : String.join(" | ", texts)));
        MediaPlayer player = playing();
        if (player != null)
            System.out.println("   plays: " + ReflectionHelpers.getField(shadowOf(player).getDataSource(), "dataSource"));
    }

    private static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).length() > 0)
            out.add(((TextView) view).getText().toString().replace('\n', ' '));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), out);
    }
}
