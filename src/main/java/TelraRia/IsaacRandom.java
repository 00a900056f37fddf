/*
 * Produces a sequence of 32-bit pseudo-random ints with the ISAAC algorithm. The 256-word mem
 * array and the accumulators aa, bb and cc form the state: generate() advances it and fills output
 * with a batch of 256 results, which next() hands out from the highest index down, generating a
 * new batch when one is spent. initState fills mem by repeatedly mixing eight words, optionally
 * folding in a seed that setSeed first places in output, and then produces the first batch.
 * Without setSeed the starting state depends on no input, so every such instance yields the same
 * sequence.
 */
package TelraRia;

/**
 * <p>Java implementation of the ISAAC pseudo-random number generator.</p>
 */
public class IsaacRandom {
    /**
     * Log2 of the table size: mem and output each hold 1 << 8 = 256 ints, and the index masks in
     * generate are built from this value.
     */
    private static final int SIZE_L = 8;

    // ISAAC algorithm state
    private int count;
    /**
     * Batch of results from the last generate call; setSeed also uses it to carry the seed into
     * initState before generate overwrites it.
     */
    private int[] output;
    /**
     * State table that generate reads and rewrites; setSeed replaces it with a fresh array.
     */
    private int[] mem = new int[1 << SIZE_L];
    /**
     * aa, bb and cc carry over from one generate call to the next; cc counts calls, and bb also
     * holds the last result written.
     */
    private int aa;
    private int bb;
    private int cc;

    /**
     * Creates a generator with the unseeded initial state.
     */
    public IsaacRandom() {
        this.output = new int[1 << SIZE_L];
        initState(false);
    }

    /**
     * The next pseudo-random value.
     *
     * @return pseudo-random integer
     */
    public int next() {
        // count is one more than the index of the next result to hand out, so zero means the batch
        // is spent. Right after initState count is 256: the first call decrements it to 255 and
        // returns output[255], the 256th call returns output[0], and the 257th finds 0, generates
        // a new batch and again returns index 255.
        if (this.count-- == 0) {
            generate();
            // 255 rather than 256, because this call itself consumes output[255].
            this.count = (1 << SIZE_L) - 1;
        }

        return this.output[count];
    }

    /**
     * Initialize the internal state of the algorithm with a given seed.
     *
     * @param seed int array seed
     */
    public void setSeed(int[] seed) {
        // All state is replaced, so the same seed restarts the same sequence no matter what was
        // called before.
        this.mem = new int[1 << SIZE_L];
        this.output = new int[1 << SIZE_L];
        this.aa = 0;
        this.bb = 0;
        this.cc = 0;
        // At most 256 seed words are copied: a shorter seed leaves the remaining slots zero, and
        // extra words are ignored. A null seed makes arraycopy throw NullPointerException.
        System.arraycopy(seed, 0, this.output, 0, this.output.length < seed.length ? this.output.length : seed.length);

        //Now initialise state array
        initState(true);
    }

    /**
     * Initialize the state of the algorithm with optional pre-seeding with a
     * given vector.
     *
     * @param usePlainText Set to true if want to pre-seed with output vector.
     */
    private void initState(boolean usePlainText) {
        int a;
        int b;
        int c;
        int d;
        int e;
        int f;
        int g;
        int h;
        a = b = c = d = e = f = g = h = 0x9e3779b9;

        // Four rounds of the mixing step scramble the eight words before any of them is stored.
        for (int _it = 0; _it < 4; _it++) {
            a ^= b << 11;
            d += a;
            b += c;
            b ^= c >>> 2;
            e += b;
            c += d;
            c ^= d << 8;
            f += c;
            d += e;
            d ^= e >>> 16;
            g += d;
            e += f;
            e ^= f << 10;
            h += e;
            f += g;
            f ^= g >>> 4;
            a += f;
            g += h;
            g ^= h << 8;
            b += g;
            h += a;
            h ^= a >>> 9;
            c += h;
            a += b;
        }

        int j = 0;

        // Each block of eight seed words is added into the mixer, and the mixed words are stored
        // at the same eight positions of mem.
        if (usePlainText) { // Seed the state(s)[memory of ints] with msg
            for (; j < (1 << SIZE_L); j += 8) {
                a += this.output[j];
                b += this.output[j + 1];
                c += this.output[j + 2];
                d += this.output[j + 3];
                e += this.output[j + 4];
                f += this.output[j + 5];
                g += this.output[j + 6];
                h += this.output[j + 7];
                a ^= b << 11;
                d += a;
                b += c;
                b ^= c >>> 2;
                e += b;
                c += d;
                c ^= d << 8;
                f += c;
                d += e;
                d ^= e >>> 16;
                g += d;
                e += f;
                e ^= f << 10;
                h += e;
                f += g;
                f ^= g >>> 4;
                a += f;
                g += h;
                g ^= h << 8;
                b += g;
                h += a;
                h ^= a >>> 9;
                c += h;
                a += b;
                this.mem[j] = a;
                this.mem[j + 1] = b;
                this.mem[j + 2] = c;
                this.mem[j + 3] = d;
                this.mem[j + 4] = e;
                this.mem[j + 5] = f;
                this.mem[j + 6] = g;
                this.mem[j + 7] = h;
            }

            // A second pass mixes mem into itself; because a to h carry from block to block, the
            // early blocks also take in the effect of later seed words.
            for (j = 0; j < (1 << SIZE_L); j += 8) {
                a += this.mem[j];
                b += this.mem[j + 1];
                c += this.mem[j + 2];
                d += this.mem[j + 3];
                e += this.mem[j + 4];
                f += this.mem[j + 5];
                g += this.mem[j + 6];
                h += this.mem[j + 7];
                a ^= b << 11;
                d += a;
                b += c;
                b ^= c >>> 2;
                e += b;
                c += d;
                c ^= d << 8;
                f += c;
                d += e;
                d ^= e >>> 16;
                g += d;
                e += f;
                e ^= f << 10;
                h += e;
                f += g;
                f ^= g >>> 4;
                a += f;
                g += h;
                g ^= h << 8;
                b += g;
                h += a;
                h ^= a >>> 9;
                c += h;
                a += b;
                this.mem[j] = a;
                this.mem[j + 1] = b;
                this.mem[j + 2] = c;
                this.mem[j + 3] = d;
                this.mem[j + 4] = e;
                this.mem[j + 5] = f;
                this.mem[j + 6] = g;
                this.mem[j + 7] = h;
            }
        } else {
            // Without a seed, mem is filled from the mixer alone, eight words per iteration.
            for (; j < (1 << SIZE_L); j += 8) {
                a ^= b << 11;
                d += a;
                b += c;
                b ^= c >>> 2;
                e += b;
                c += d;
                c ^= d << 8;
                f += c;
                d += e;
                d ^= e >>> 16;
                g += d;
                e += f;
                e ^= f << 10;
                h += e;
                f += g;
                f ^= g >>> 4;
                a += f;
                g += h;
                g ^= h << 8;
                b += g;
                h += a;
                h ^= a >>> 9;
                c += h;
                a += b;
                this.mem[j] = a;
                this.mem[j + 1] = b;
                this.mem[j + 2] = c;
                this.mem[j + 3] = d;
                this.mem[j + 4] = e;
                this.mem[j + 5] = f;
                this.mem[j + 6] = g;
                this.mem[j + 7] = h;
            }
        }

        generate(); // Fill a set of results.

        // Prepare to use the first set of results.
        this.count = (1 << SIZE_L);
    }

    /**
     * Generates the next 256 results into the output array.
     * The second index takes bits 10..17 of y (y >>> SIZE_L, then the mask and >>> 2).
     */
    private void generate() {
        int x;
        int y;
        int i;
        int j;

        // MASK is 255 << 2 = 1020, so masking x and then shifting right by 2 gives an index from 0
        // to 255 taken from bits 2 to 9 of x.
        final int MASK = ((1 << SIZE_L) - 1) << 2;

        // cc rises by one on each call and is added into bb, so bb starts each batch from a
        // different value.
        this.cc++;
        this.bb += this.cc;

        // First half: i runs from 0 to 127 while j reads from 128 to 255. Each iteration handles
        // four words, shifting aa by << 13, >>> 6, << 2 and >>> 16 in turn.
        for (i = 0, j = (1 << SIZE_L) / 2; i < (1 << SIZE_L) / 2; ) {
            x = this.mem[i];
            this.aa ^= this.aa << 13;
            this.aa += this.mem[j++];
            // y becomes the new mem[i]; the result bb combines the old word x with the mem word
            // selected by y, and it is stored at the same index i in output.
            y = this.aa + this.bb + this.mem[(x & MASK) >>> 2];
            this.mem[i] = y;
            this.bb = x + this.mem[(y >>> SIZE_L & MASK) >>> 2];
            this.output[i++] = this.bb;
            x = this.mem[i];
            this.aa ^= this.aa >>> 6;
            this.aa += this.mem[j++];
            y = this.aa + this.bb + this.mem[(x & MASK) >>> 2];
            this.mem[i] = y;
            this.bb = x + this.mem[(y >>> SIZE_L & MASK) >>> 2];
            this.output[i++] = this.bb;
            x = this.mem[i];
            this.aa ^= this.aa << 2;
            this.aa += this.mem[j++];
            y = this.aa + this.bb + this.mem[(x & MASK) >>> 2];
            this.mem[i] = y;
            this.bb = x + this.mem[(y >>> SIZE_L & MASK) >>> 2];
            this.output[i++] = this.bb;
            x = this.mem[i];
            this.aa ^= this.aa >>> 16;
            this.aa += this.mem[j++];
            y = this.aa + this.bb + this.mem[(x & MASK) >>> 2];
            this.mem[i] = y;
            this.bb = x + this.mem[(y >>> SIZE_L & MASK) >>> 2];
            this.output[i++] = this.bb;
        }

        // Second half: i continues from 128 to 255 while j restarts at 0, so each word is still
        // paired with the one 128 places away.
        for (j = 0; j < (1 << SIZE_L) / 2; ) {
            x = this.mem[i];
            this.aa ^= this.aa << 13;
            this.aa += this.mem[j++];
            y = this.aa + this.bb + this.mem[(x & MASK) >>> 2];
            this.mem[i] = y;
            this.bb = x + this.mem[(y >>> SIZE_L & MASK) >>> 2];
            this.output[i++] = this.bb;
            x = this.mem[i];
            this.aa ^= this.aa >>> 6;
            this.aa += this.mem[j++];
            y = this.aa + this.bb + this.mem[(x & MASK) >>> 2];
            this.mem[i] = y;
            this.bb = x + this.mem[(y >>> SIZE_L & MASK) >>> 2];
            this.output[i++] = this.bb;
            x = this.mem[i];
            this.aa ^= this.aa << 2;
            this.aa += this.mem[j++];
            y = this.aa + this.bb + this.mem[(x & MASK) >>> 2];
            this.mem[i] = y;
            this.bb = x + this.mem[(y >>> SIZE_L & MASK) >>> 2];
            this.output[i++] = this.bb;
            x = this.mem[i];
            this.aa ^= this.aa >>> 16;
            this.aa += this.mem[j++];
            y = this.aa + this.bb + this.mem[(x & MASK) >>> 2];
            this.mem[i] = y;
            this.bb = x + this.mem[(y >>> SIZE_L & MASK) >>> 2];
            this.output[i++] = this.bb;
        }
    }
}
