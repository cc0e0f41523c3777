/*
 * Contract for a float damage total that can be read, set, incremented and zeroed.
 */
package org.dorriRia.plugin.interfaces;

public interface AccumulatedDamageInterface {
    public float getAccumulatedDamage();
    public void setAccumulatedDamage(float accumulatedDamage);
    public void addAccumulatedDamage(float value);
    public void resetAccumulatedDamage();
}
