/*
 * Immutable pair of doubles; add, sub and mul each work component by component and return a new
 * instance, so (2,3) mul (4,5) gives (8,15) and neither operand changes.
 */
package obvalin.metering.datastructure;

public class VectorData {
    private final double x;
    private final double y;

    public VectorData(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public VectorData add(VectorData other) {
        return new VectorData(this.x + other.x, this.y + other.y);
    }

    public VectorData sub(VectorData other) {
        return new VectorData(this.x - other.x, this.y - other.y);
    }

    public VectorData mul(VectorData other) {
        return new VectorData(this.x * other.x, this.y * other.y);
    }

    public double getMagnitude() {
        return Math.sqrt((this.x * this.x) + (this.y * this.y));
    }

    /**
     * Dividing by zero follows double arithmetic, giving infinities or NaN instead of throwing.
     */
    public VectorData devideBy(double devider) {
        return new VectorData(this.x / devider, this.y / devider);
    }
}
