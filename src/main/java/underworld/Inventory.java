package underworld;

import javax.microedition.lcdui.Image;

/**
 * Inventory class, used to hold information about collected items.
 *
 */
final class Inventory
{
	/**
	 * Slots 0 to count-1 are filled in the order they were added, and later slots stay null.
	 */
	public int count = 0;
	InventorySlot[] items;
	private int cursor = 0;
	public int heldCount = 0;

	/**
	 * Creates a new instance of <code>Inventory</code> with the specified maximum capacity.
	 * @param capacity maximum number of items the inventory can hold
	 */
	Inventory(int capacity)
	{
		count = 0;
		items = new InventorySlot[capacity];
		// All icons share one try, so the first image that fails to load leaves that icon and
		// every later one null.
		try
		{
			if (gunAmmoIcon == null)
			{
				gunAmmoIcon = Image.createImage("/inv_gun_ammo.png");
			}
			
			if (rifleAmmoIcon == null)
			{
				rifleAmmoIcon = Image.createImage("/inv_rifle_ammo.png");
			}
			
			if (shellsIcon == null)
			{
				shellsIcon = Image.createImage("/inv_sg_shells.png");
			}
			
			if (medkitIcon == null)
			{
				medkitIcon = Image.createImage("/inv_medkit.png");
			}
			
			if (pistolIcon == null)
			{
				pistolIcon = Image.createImage("/inv_pistol.png");
			}

			if (pistolsIcon == null)
			{
				pistolsIcon = Image.createImage("/inv_pistols.png");
			}
			
			if (rifleIcon == null)
			{
				rifleIcon = Image.createImage("/inv_rifle.png");
			}

			if (shotgunIcon == null)
			{
				shotgunIcon = Image.createImage("/inv_shotgun.png");
			}
		
		}
		catch (Exception e)
		{
			
		}
		
		
		
		
		
		
		
	}
	
	/**
	 * Adds an item to the next free slot of this inventory.
	 */
	public final void addItem(int type, String label, int power, int maxValue, int amount)
	{
		// Precondition: count < items.length. There is no bounds check, so adding to a full
		// inventory throws ArrayIndexOutOfBoundsException.
		items[count] = new InventorySlot();
		items[count].type = type;
		items[count].label = label;	
		items[count].power = power;
		items[count].amount = amount;
		++count;		
	}
	
	/**
	 * Gets a flat index of inventory variant of given type.
	 * @param typeId type of item searched
	 * @return flat index of the slot with specified type of item,
	 * or -1 if no such item is present in the inventory
	 */
	public final int indexOfType(int typeId)
	{
		// The scan position is kept in the shared cursor field, and the first matching slot wins.
		cursor = 0;
		while (cursor < count)
		{
			if (items[cursor].type == typeId) return cursor;
			++cursor;
		}
		return -1;
	}
	

	final void release()
	{
		cursor = 0;
		while (cursor < count - 1)
		{
			items[cursor] = null;
			++cursor;
		}
		// After release the slot array is null, so addItem and indexOfType must not be called
		// again.
		items = null;
		gunAmmoIcon = null;
		rifleAmmoIcon = null;
		shellsIcon = null;
		medkitIcon = null;
		pistolIcon = null;
		pistolsIcon = null;
		rifleIcon = null;
		shotgunIcon = null;		
	}
	
	Image	gunAmmoIcon	=	null;	
	Image	rifleAmmoIcon	=	null;
	Image	shellsIcon	=	null;
	Image	medkitIcon	=	null;
	Image	pistolIcon	=       null;
	Image   pistolsIcon = null;
	Image	rifleIcon	=	null;
	Image	shotgunIcon	=	null;
	
}
