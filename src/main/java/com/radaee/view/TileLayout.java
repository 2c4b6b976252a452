package com.radaee.view;

public final class TileLayout {
    final PageTiles pageTiles; // 所属的 PageTiles
    int bitmapWidth; // 位图的像素宽度
    int bitmapHeight; // 位图的像素高度
    int columnCount; // Tiles 总共的列数
    int rowCount; // Tiles 总共的行数
    int left; // 第一列可见 Tile 的 x 坐标
    int top; // 第一行可见 Tile 的 y 坐标
    int firstCol; // 第一列可见 Tile 的索引值
    int firstRow; // 第一行可见 Tile 的索引值
    /**
     * Indexed [column][row], matching the tiles grid of PageTiles.
     */
    boolean drawn[][]; // 对应的 Tile 是否已经绘制

    TileLayout(PageTiles pageTiles, int colCount, int rowCount) {
        this.pageTiles = pageTiles;
        this.drawn = new boolean[colCount][rowCount];
    }
}
