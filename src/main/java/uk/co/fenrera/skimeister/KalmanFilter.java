/*
 * Smooths a stream of numbers with a one-dimensional Kalman filter. setParameters seeds the noise
 * values, the error covariance and the starting estimate. Each update then blends a new reading
 * into the estimate.
 */
package uk.co.fenrera.skimeister;

public class KalmanFilter {

    double processNoise;    /* Process noise */
    double measurementNoise; /* Measurement noise: bigger numbers give more smoothing */
    double estimate;
    double errorCovariance;


    double gain;

    /**
     * Example: covariance 1, process noise 0 and measurement noise 1 give a gain of 0.5, so the
     * estimate moves halfway to the input and the covariance drops to 0.5.
     */
    public double update (double input) {
        errorCovariance = errorCovariance + processNoise;
        gain = errorCovariance / (errorCovariance + measurementNoise);
        estimate = estimate + gain * (input - estimate);
        errorCovariance = (1 - gain) * errorCovariance;
        return estimate;
    }


    public void setParameters (double processNoise, double measurementNoise,
                               double error, double value) {
        this.processNoise = processNoise;
        this.measurementNoise = measurementNoise;
        this.errorCovariance = error;
        this.estimate = value;
    }

}
