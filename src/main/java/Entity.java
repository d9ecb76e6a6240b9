public class Entity {

    GameCanvas game;    // parent
    int state;
    int action;        // 动作
    int frame;        // 帧
    boolean frameEnded;    // 该动作帧结束
    int type;        // 角色类型
    int posX;        // 坐标
    int posY;
    int boundWidth;        // 碰撞区域宽
    int boundHeight;    // 碰撞区域高
    int velocityX;    // 速度
    int velocityY;

    int facing;    // 头朝向
    int extra;        // 额外属性

    public Entity(GameCanvas g) {
        this.game = g;
    }
}
