/*
 * Keeps a bounded window of integer samples, added at the end and removed from the front. Once
 * five samples are stored, new samples that are outliers are rejected. The window maintains a
 * running sum, min, max, a fixed-width histogram with occupied-bucket bounds, and three spread
 * statistics. addSample does not check capacity, so the caller must call removeOldest before the
 * array fills. Every accepted add and every removal recomputes the statistics over the whole
 * window.
 */
package com.cyratia.share1.ant;

public class SampleWindow {
    public SampleWindow( int maxSamples, int maxRange, int bucketSize ) {
        samples = new int[ maxSamples ];
        this.bucketSize = bucketSize;
        // Integer division: maxRange 1000 with bucketSize 5 gives 200 buckets covering 0 to 999,
        // and a bucketSize of 0 throws ArithmeticException here.
        int numberOfBuckets = maxRange/bucketSize;
        histogram = new int[numberOfBuckets];
        count = 0;
        minValue = 0;
        maxValue = 0;
        sum = 0;
        // Empty sentinels, one past the last bucket and -1, so the first counted sample sets both
        // bounds.
        minBucket = numberOfBuckets;
        maxBucket = -1;
        stdDeviation = 0;
        jumpPercent = 0;
        rms = 0;
        outlierCount = 0;
    }
    
    public void addSample( int v ) {
        if( count>=5 ) {
            // get average of last 5 non-outlier measurements
            int maxIdx = 5;
            if( maxIdx > count ) {
                maxIdx = count;
            }
            float sumLast5 = 0;
            for( int i=1; i<=maxIdx; i++ ){
                sumLast5 += samples[count-i];
            }
            float avg = sumLast5 / maxIdx;

            // With the last five at 100, 102, 98, 100 and 100 the average is 100, so 125 (25 off,
            // over the limit of 20) is counted and dropped, while 118 is stored.
            if( Math.abs(v-avg) > avg*0.20f ){
                outlierCount++;
                return;
            }
        }

        samples[count++] = v;

        if( v > maxValue ){
            maxValue = v;
        }

        // 0 doubles as "no minimum yet", so after a stored 0 the next sample becomes the minimum.
        if( v < minValue || minValue == 0 ){
            minValue = v;
        }

        sum += v;

        // With bucketSize 5, v=37 goes to bucket 7, which holds 35 to 39.
        int idx = v/bucketSize;

        // A value outside the histogram is still stored and summed; only its bucket count and
        // the bucket bounds are skipped.
        try {
            histogram[idx]++;
            if( idx < minBucket ){
                minBucket = idx;
            }
            if( idx > maxBucket ) {
                maxBucket = idx;
            }
        } catch( Exception e ){
            String tmp = e.toString();
        }
        
        recalculateStats();
    }

    public int getOutlierCount(){
        return outlierCount;
    }

    public float getJumpPercent() {
        return jumpPercent;
    }

    public float getRms() {
        return rms;
    }

    public float getStdDeviation() {
        return stdDeviation;
    }

    public float getSum() {
        return sum;
    }

    public int getCapacity() {
        return samples.length;
    }

    /**
     * Requires count > 0. The left shift keeps samples[0] the oldest, and min and max are
     * rescanned only when the removed value equalled one of them.
     */
    public int removeOldest() {
        int removedValue = samples[0];
        sum -= removedValue;
        count--;
        for( int i=0; i<count; i++) {
            samples[i] = samples[i+1];
        }

        if( removedValue == minValue ){
            minValue = samples[0];
            for( int i=1; i<count; i++){
                if( samples[i] < minValue ){
                    minValue = samples[i];
                }
            }
        }

        if( removedValue == maxValue ){
            maxValue = samples[0];
            for( int i=1; i<count; i++){
                if( samples[i] > maxValue ){
                    maxValue = samples[i];
                }
            }
        }
        
        int idx = removedValue/bucketSize;
        // A value outside the histogram was never counted in it.
        if( idx >= 0  &&  idx < histogram.length ){
            histogram[idx]--;
        }

        // The bounds only move inward, past buckets this removal emptied.
        while( minBucket < histogram.length  &&  histogram[minBucket] == 0 ){
            minBucket++;
        }
        while( maxBucket >= 0  &&  histogram[maxBucket] == 0 ){
            maxBucket--;
        }
        recalculateStats();

        return removedValue;
    }

    public int getCount() {
        return count;
    }

    /**
     * Computes the sample standard deviation (divided by count-1), the percentage of neighbouring
     * pairs at least 50 apart, and the root mean square of neighbour differences divided by count.
     * For 100, 160, 150: std ≈ 32.1, jumps 1 of 2 gives 50%, rms = sqrt((3600+100)/3) ≈ 35.1. With
     * a single sample, stdDeviation and jumpPercent come out as 0/0, i.e. NaN.
     */
    public void recalculateStats() {
        float avg = sum/count;
        double totalVarianceSquared = 0;
        double totalDiffSquared = 0;
        int jumps = 0;
        for( int i=0; i<count; i++ ){
            double diff = samples[i] - avg;
            totalVarianceSquared += diff * diff;
            if( i>0 ){
                double interSampleDiff = samples[i] - samples[i-1];
                totalDiffSquared += interSampleDiff * interSampleDiff;

                if( Math.abs(interSampleDiff) >= 50 )
                    jumps++;
            }
        }
        stdDeviation = (float)Math.sqrt(totalVarianceSquared / (count - 1));
        jumpPercent = (float)jumps * 100f / (count-1);
        rms = (float)Math.sqrt(totalDiffSquared / count);
    }
    
    int minValue;
    int maxValue;
    float sum;
    
    int count;
    int minBucket;
    int maxBucket;
    int bucketSize = 5;

    int[] samples;
    int[] histogram;

    float stdDeviation;
    float jumpPercent;
    float rms;
    int outlierCount;
}
