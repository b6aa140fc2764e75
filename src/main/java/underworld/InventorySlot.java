package underworld;

final class InventorySlot {
    public int value = 0;
    public String label = "";
    public int id = 0;
    public int amount = 0;
}
