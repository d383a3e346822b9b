/*
 * getTile turns the tile's zoom and coordinates into an asset path and reads that file whole. It
 * returns the bytes as a 256×256 Tile, and any IOException from opening or reading gives NO_TILE
 * instead. The only fields are final, so calls for different tiles do not affect each other.
 */
package eu.jalvirix.hiengage.vfd.maps;

import android.content.res.AssetManager;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Tiles of a location's own map from the assets, at "folder/zoom/x/y.png"; NO_TILE where the
 * assets have none.
 */
public class MyTileProvider implements TileProvider {
    private static final int TILE_SIZE = 256;
    private final AssetManager assets;
    private final String folder;

    public MyTileProvider(AssetManager assets, String folder) {
        this.assets = assets;
        this.folder = folder;
    }

    @Override
    public Tile getTile(int x, int y, int zoom) {
        String path = folder + "/" + zoom + "/" + x + "/" + y + ".png";
        try (InputStream in = assets.open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[16 * 1024];
            // Copies in 16 KB chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return new Tile(TILE_SIZE, TILE_SIZE, out.toByteArray());
        } catch (IOException e) {
            return NO_TILE;
        }
    }
}
