/*
 * Immutable complex number: add and multiply return new instances and leave this one unchanged.
 * Instances come only from valueOf or the shared ZERO, because the constructor is private.
 */
package ch.teltalia.wca.math;

/**
 * Unveränderliche komplexe Zahl.
 */
public final class Complex {

    public static final Complex ZERO = new Complex(0, 0);

    private final double real;
    private final double imaginary;

    private Complex(double real, double imaginary) {
        this.real = real;
        this.imaginary = imaginary;
    }

    public static Complex valueOf(double real, double imaginary) {
        return new Complex(real, imaginary);
    }

    public double getReal() {
        return real;
    }

    public double getImaginary() {
        return imaginary;
    }

    /**
     * Winkel in der komplexen Ebene, -π bis π.
     */
    public double getArgument() {
        // atan2 puts the angle in the imaginary argument first; for ZERO, atan2(0, 0) gives 0.
        return Math.atan2(imaginary, real);
    }

    public Complex add(Complex other) {
        return new Complex(real + other.real, imaginary + other.imaginary);
    }

    public Complex multiply(double factor) {
        return new Complex(real * factor, imaginary * factor);
    }
}
