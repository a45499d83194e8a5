/*
 * Mutable accumulator for one profile component. ServerTimeComponentConstructor updates its
 * package-private counters directly, and the getters expose the totals and the per-occurrence
 * averages.
 */
package com.draredor.view.web;

public class ServerTimeComponentValue {
    final String text;
    final byte profileType;
    int count = 0;
    int totalTime = 0;
    int methodTime = 0;
    boolean auto = false;
    String api = "";
    public ServerTimeComponentValue(String text, byte profileType) {
        super();
        this.text = text;
        this.profileType = profileType;
    }

    @Override
    public String toString() {
        return "count=" + count + "," + "totalTime=" + totalTime;
    }

    public double getAverage() {
        // Average per occurrence, e.g. totalTime 250 over count 4 gives 62.5. With count 0 the
        // double division yields NaN or infinity instead of throwing.
        return (double)totalTime / count;
    }

    public double getAverageMethod() {
        return (double)methodTime / count;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getText() {
        return text;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public int getMethodTime() {
        return methodTime;
    }

    public boolean isAuto() {
        return auto;
    }
    public void setAuto(boolean auto) {
        this.auto = auto;
    }

    public String getApi() {
        return api;
    }
}
