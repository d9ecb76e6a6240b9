/*
 * Loads one looping MIDI track from /sound/game1.mid into slot 0 when constructed, then lets play
 * start it and setVolume clamp and apply a level. If loading fails, the exception is printed with
 * a stage code and the player or volume control stays null.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

// 负责游戏中音乐的加载、播放和音量管理
public final class MusicPlayer {
	Player[] players = new Player[1]; // 音乐播放器数组
	boolean[] playing = new boolean[1]; // 音乐播放状态数组
    private VolumeControl[] volumeControls = new VolumeControl[1]; // 音量控制数组
    int maxVolume = 70; // 最大音量 
    int volume = 70; // 当前音量
    
	
	// 构造函数，加载指定音乐资源并配置音量
	public MusicPlayer() { // 构造函数，加载指定音乐资源并配置音量
		// Stage marker: 1 creating, 2 realizing and fetching controls, 3 setting the loop, so the
		// printed error shows where loading stopped.
		int type = 0;
		
		try {
			// Loading runs only while slot 0 is empty.
			if (players[0]== null) {
				type = 1;
				// 创建播放器，加载音乐资源
				players[0] = Manager.createPlayer(getClass().getResourceAsStream("/sound/game1.mid"), "audio/midi");
			
				type = 2;
				players[0].realize(); // 实现播放器资源
			
				// 获取音量控制
				volumeControls[0] = (VolumeControl)players[0].getControl("VolumeControl");
			
				players[0].prefetch(); // 预加载音乐资源
					
				type = 3;			
				players[0].setLoopCount(-1); // 设置音乐循环播放
				
			}
		} catch(Exception e) {
            System.out.println("load music = " + e + type);
		}		
	}
	
    /**
     * The type argument is ignored; slot 0 is always used.
     */
    public final void play(int type) { // 播放音乐
        try {
            players[0].prefetch(); // 预加载音乐资源
            players[0].start(); // 开始播放音乐
            playing[0] = true; // 标记音乐播放状态为true
        } catch(MediaException e) {
            System.err.println("music err: " + e + " " + 0); // 播放音乐时出现异常，打印错误信息
        }
    }
	
	/** 设置音乐音量
	* type 未使用的参数
	* vol 要设置的音量大小
	*/
    public final void setVolume(int type, int vol) { // 设置音乐音量
        // Clamps into 0..maxVolume, e.g. 95 becomes 70 and -5 becomes 0.
        if(vol <= 0) { // 如果音量小于等于0，将音量设为0
            vol = 0;
        } else if(vol >= maxVolume) { // 如果音量大于最大音量，将音量设为最大音量
            vol = maxVolume;
        }
        
		try {
			if (volumeControls[0]!= null) { // 如果音量控制不为空
				volumeControls[0].setLevel(vol); // 设置音量
				// Updated only after setLevel returns, so it keeps the last level actually
				// applied.
				volume = vol; // 记录当前音量
			}
		} catch(Exception e) { // 设置音量时出现异常，打印错误信息
			System.out.println("setVolume " + e); // 设置音量时出现异常，打印错误信息	
	   } 
    }	
	
}
