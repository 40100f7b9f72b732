/*
 * Loads a resource holding a big-endian int count, followed by that many ints, into values. On a
 * read error the trace is printed and values is left null or partly filled.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ResourceIntArray {
    private int count;
    int[] values;

    public ResourceIntArray(String path){
        DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(path));
        try {
            this.count = stream.readInt();
            this.values = new int[this.count];
            for(int i = 0; i < this.count; ++i){
                this.values[i] = stream.readInt();
            }
            stream.close();
        }catch (IOException e){
            e.printStackTrace();
        }
    }
}
