/*
 * Acts as the MIDlet entry point: startApp creates the GameCanvas once, shows it and logs platform
 * properties, while quit ends the app. The MIDlet and canvas are kept in static fields so other
 * code can reach them.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MyMIDlet extends MIDlet {

    public static MIDlet instance=null;

    public static GameCanvas mainCanvas=null;
    
    public MyMIDlet() {
        instance=this;
    }

    protected void destroyApp(boolean unconditional) {
    }

    protected void pauseApp() {
    }

    protected void startApp() {
        // startApp runs again on each resume after pauseApp, so the existing canvas is reused
        // rather than rebuilt.
        if(mainCanvas==null){
            mainCanvas=new GameCanvas();
        }
        Display.getDisplay(instance).setCurrent(mainCanvas);
        
        System.out.println("===========================");
        System.out.println(System.getProperty("microedition.profiles"));
        System.out.println(System.getProperty("microedition.configuration"));
        System.out.println(System.getProperty("microedition.locale"));
        System.out.println(System.getProperty("microedition.platform"));
        System.out.println(System.getProperty("microedition.encoding"));
        System.out.println("===========================");
        
        
    }

    public final void quit() {
        notifyDestroyed();
    }
}
