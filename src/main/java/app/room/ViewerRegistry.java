/*
 * Tracks viewers by id in join order, rejecting duplicate or incomplete entries.
 */
package app.room;

public class ViewerRegistry {

	public OrderedMap<String, Viewer> viewers = new OrderedMap<>();;

	public ViewerRegistry() {}

	public boolean add(Viewer viewer) {
		if(viewer != null && viewer.id != null && !viewer.id.isEmpty()) {
			// A viewer needs a non-empty id and a non-null name, and an id already present is not
			// replaced.
			if(viewer.name != null && !viewers.containsKey(viewer.id)) {
				viewers.put(viewer.id, viewer);
				return true;
			}
		}
		return false;
	}

	public boolean remove(Viewer viewer) {
		if(viewer != null && viewer.id != null && !viewer.id.isEmpty()) {
			// Removal is by id but still requires a non-null name, so a viewer without a name is
			// never removed.
			if(viewer.name != null && viewers.containsKey(viewer.id)) {
				viewers.remove(viewer.id);
				return true;
			}
		}
		return false;
	}

	public int size() {
		return viewers != null ? viewers.size() : 0;
	}
}
