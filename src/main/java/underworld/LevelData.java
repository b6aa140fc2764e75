package underworld;

final class LevelData {
    int levelId = 0;
    int startX = 0;
    int startY = 0;
    Region[] entries = null;
    int rowCount = 0;
    Joint[] ceilings = null;
    int width = 0;
    int height = 0;
    Joint[] walls = null;
    int depth = 0;
    Joint[] doors = null;
    int flags = 0;
}
