package in.dortarix.godel.analytics;

/**
 * One analytics event: category, action, label and value, set in a chain and handed to
 * GodelTracker.
 */
public class Event {

    public enum Category { GODEL, UI, UBER, ACS }

    public enum Action { INFO, CLICK, OTHER, FALLBACK, CHECK }

    String category, action, label, value;

    public Event setCategory(Category category) {
        return setCategory(category.name().toLowerCase());
    }

    public Event setCategory(String category) {
        this.category = category;
        return this;
    }

    public Event setAction(Action action) {
        return setAction(action.name().toLowerCase());
    }

    public Event setAction(String action) {
        this.action = action;
        return this;
    }

    public Event setLabel(String label) {
        this.label = label;
        return this;
    }

    public Event setValue(String value) {
        this.value = value;
        return this;
    }

    @Override
    public String toString() {
        return category + "/" + action + "/" + label + "/" + value;
    }
}
