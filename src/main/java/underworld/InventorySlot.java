/*
 * Plain data holder for one inventory entry's type, label, power and amount.
 */
package underworld;

final class InventorySlot {
    public int type = 0;
    public String label = "";
    public int power = 0;
    public int amount = 0;
}
