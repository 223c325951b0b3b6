/*
 * Packs a sequence of LayoutContent items into side-by-side LayoutColumns that fit a given width
 * and height, then places those columns on a page. Callers add content, call pack, optionally
 * spread leftover height with addFreeVerticalSpace, and finally call place; getHeight and place
 * see only the columns that pack built. When not everything fits, pack shortens this container's
 * content and returns the rest in a new container with the same limits, for the caller to pack
 * next.
 */
package dravetro.instr;

import java.util.ArrayList;

import lof.DrawPage;
import lof.Drawing;

public class LayoutContainer {
	public static final int HORIZONTAL_SPACE = 1000;

	private ArrayList<LayoutContent> content;
	private ArrayList<LayoutColumn> columns;
	public final int maxColumns; //0=no limit
	public final int maxRows; //0=use the given row limit

	public LayoutContainer(int maxCols, int maxRowCount) {
		content = new ArrayList<LayoutContent>();
		columns = new ArrayList<LayoutColumn>();
		maxColumns = maxCols;
		maxRows = maxRowCount;
	}

	public void addContent(LayoutContent c) {
		content.add(c);
	}

	public int getHeight() {
		int height = 0;
		for(LayoutColumn c : columns) {
			int columnHeight = c.getHeight();
			if(columnHeight > height)
				height = columnHeight;
		}
		return height;
	}

	/**
	 * rowsBefore counts rows already used before this container and matters only with a fixed
	 * maxRows: maxRows 3 with rowsBefore 1 allows 2 items per column.
	 */
	protected LayoutResult pack(int maxWidth, int maxHeight, int rowsBefore, int rowLimit, boolean firstOnPage) {
		int rowsRemaining = (maxRows > 0) ? (maxRows-rowsBefore) : rowLimit;
		int widthRemaining = maxWidth;

		LayoutColumn curCol = null;
		int curHeight = 0;
		for(int ci=0; ; ) {
			//get next fitting content
			boolean done = false;
			boolean newCol = false;
			LayoutContent c = null;
			int contentHeight = 0;
			if(ci >= content.size()) {
				//all finished
				done = true;
			}
			else {
				c = content.get(ci);

				// Each item is packed against the width still free, so a later column sees less
				// room than the first.
				boolean packRes = c.pack(widthRemaining);
				contentHeight = c.getHeight();
				if(!packRes) {
					//content is too wide
					if(ci == 0 && firstOnPage) {
						//not finished here
					}
					else {
						//cut container here
						done = true;
					}
				}
				else if(contentHeight > maxHeight || (c.newPage && (ci > 0 || !firstOnPage)) || (c.newRow && ci > 0)) {
					//cut here
					done = true;
				}
				else if(curCol != null && curCol.content.size() > 0 && (c.newColumn || curHeight+contentHeight > maxHeight || curCol.content.size() >= rowsRemaining)) {
					//start next column
					newCol = true;
				}

			}
			// When newCol is set, ci is not advanced, so the same item is retried at the top of a
			// fresh column and packed again against the reduced width.
			if(done || newCol) {
				//finish curCol
				if(curCol != null && curCol.content.size() > 0) {
					columns.add(curCol);
					// A column takes its minimum width, capped at the full width, and consumes
					// that plus HORIZONTAL_SPACE: with 20000 free and a 6000 wide column, 13000
					// remain.
					int pw = curCol.getMinWidth();
					if(pw > maxWidth)
						pw = maxWidth;
					if(!curCol.pack(pw)) {
						//column does not fit, it is kept anyway
					}
					widthRemaining -= pw + HORIZONTAL_SPACE;
				}

				//check for container finished
				if(done || (maxColumns > 0 && columns.size() >= maxColumns) || widthRemaining <= 0) {
					//single column container is stretched to whole width
					if(columns.size() == 1)
						columns.get(0).pack(maxWidth);

					LayoutResult res = new LayoutResult();
					if(ci == 0) {
						//force use of this too wide content
						res.retry = true;
					}
					else if(ci < content.size()) {
						//split necessary with overflow content
						ArrayList<LayoutContent> me = new ArrayList<LayoutContent>(content.subList(0,ci));
						ArrayList<LayoutContent> remain = new ArrayList<LayoutContent>(content.subList(ci,content.size()));
						LayoutContent firstRemain = remain.get(0);
						// Tells the caller the remainder should open a new row on the same page
						// rather than a new page.
						res.newRowOnPage = (firstRemain.newRow && !firstRemain.newPage);
						content.clear();
						content.addAll(me);
						res.next = new LayoutContainer(maxColumns,maxRows);
						res.next.content.addAll(remain);
					}
					else {
						//all finished
						res.complete = true;
						// Reports the row budget computed at the start of pack.
						res.maxRowsAfter = rowsRemaining;
					}
					return res;
				}

				curCol = null;
			}

			if(curCol == null) {
				//start new column
				curCol = new LayoutColumn();
				curHeight = 0;
			}

			if(!newCol) {
				curCol.content.add(c);
				// The spacing is counted after every item, so the height test for the next item
				// includes the gap.
				curHeight += contentHeight + LayoutColumn.VERTICAL_SPACE;
				ci++;
			}
		}
	}

	protected void addFreeVerticalSpace(int freeHeight, boolean singleContainerOnPage) {
		for(LayoutColumn c : columns)
			c.addFreeVerticalSpace(freeHeight,singleContainerOnPage);
	}

	protected void place(Drawing odg, DrawPage page, int x, int y) {
		int usedWidth = x;
		for(LayoutColumn c : columns) {
			c.place(odg,page,usedWidth,y);
			// Columns run left to right from x, each offset by the previous column's used width
			// plus HORIZONTAL_SPACE.
			usedWidth += c.getUseWidth() + HORIZONTAL_SPACE;
		}
	}
}
