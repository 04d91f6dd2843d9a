package obvalin.model;

/** A point of the path the fleet travelled (PathHistoryData.path_history); the SDK reads none of it. */
public final class PathHistory {
}
