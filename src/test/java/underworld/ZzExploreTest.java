package underworld;

import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.microemu.DisplayComponent;
import org.microemu.app.ui.DisplayRepaintListener;
import org.microemu.device.DeviceFactory;
import org.microemu.device.MutableImage;

public class ZzExploreTest {
    static volatile int[] shot; static int w, h;
    static void save(String name) throws Exception {
        java.lang.reflect.Field f = org.microemu.device.j2se.J2SEDeviceDisplay.class.getDeclaredField("context");
        f.setAccessible(true);
        DisplayComponent dc = ((org.microemu.EmulatorContext) f.get(DeviceFactory.getDevice().getDeviceDisplay())).getDisplayComponent();
        shot = null;
        dc.addDisplayRepaintListener(new DisplayRepaintListener() {
            public void repaintInvoked(MutableImage image) {
                if (shot == null) { w = image.getWidth(); h = image.getHeight(); shot = image.getData().clone(); }
            }
        });
        Phone.waitUntil("shot", () -> shot != null);
        BufferedImage b = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        b.setRGB(0, 0, w, h, shot, 0, w);
        ImageIO.write(b, "png", new File("/tmp/scratch/" + name + ".png"));
    }
    @Test
    public void explore() throws Exception {
        Phone.start();
        save("108");
        Phone.press(Phone.SELECT);
        Phone.waitForScreen(1);
        Phone.frames(5);
        save("1");
        int[] order = {6, 102, 103, 105, 107, 109};
        for (int s : order) {
            Phone.press(Phone.DOWN);
            Phone.press(Phone.SELECT);
            Phone.waitForScreen(s);
            Phone.frames(5);
            save("" + s);
            if (s == 6) { Phone.press(Phone.SELECT); } else if (s == 109) { Phone.press(Phone.DOWN); Phone.press(Phone.SELECT);} else Phone.press(Phone.SOFT_LEFT);
            Phone.waitForScreen(1);
            System.out.println("sel " + ScreenController.instance.mainMenu.selected);
        }
    }
}
