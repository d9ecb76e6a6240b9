/*
 * Holds a per-instance cloud offset and one tile image array shared by every layer.
 */
import javax.microedition.lcdui.Image;

// 描述游戏世界中一个图层的数据结构
public final class MapLayer {
    int cloudX = 0;
    static Image[] tiles;
	
}
