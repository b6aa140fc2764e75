// Stand-in for the JSR-184 (M3G) renderer: no 3D drawing, only what the game calls.
package javax.microedition.m3g;

import java.util.Hashtable;
import java.util.Vector;

public class Group extends Node {
	private final Vector children = new Vector();

	/*
	 * Set by Loader on the blank World and Group of a loaded file (shared by
	 * both): an ID not found in the graph gets a blank node made once and kept
	 * here. That node is an Appearance for appearanceID, else a Group.
	 */
	Hashtable blanks;
	int appearanceID = -1;

	/** A child that already has a parent is moved here. */
	public void addChild(Node child) {
		if (child.parent != null) {
			child.parent.removeChild(child);
		}
		children.addElement(child);
		child.parent = this;
	}

	/** A node that is not a child is ignored. */
	public void removeChild(Node child) {
		if (children.removeElement(child)) {
			child.parent = null;
		}
	}

	public Node getChild(int index) {
		return (Node) children.elementAt(index);
	}

	public int getChildCount() {
		return children.size();
	}

	public Object3D find(int userID) {
		Object3D found = search(userID);
		if (found == null && blanks != null) {
			Integer key = new Integer(userID);
			found = (Object3D) blanks.get(key);
			if (found == null) {
				found = userID == appearanceID ? (Object3D) new Appearance() : new Group();
				found.userID = userID;
				blanks.put(key, found);
			}
		}
		return found;
	}

	Object3D search(int id) {
		Object3D found = super.search(id);
		for (int i = 0; found == null && i < children.size(); i++) {
			found = ((Node) children.elementAt(i)).search(id);
		}
		return found;
	}
}
