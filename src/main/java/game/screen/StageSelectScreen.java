/*
 * Paged help screen. load wraps a fixed help text into lines once. render draws one page of them
 * inside the textArea clip, with arrow markers when more lines lie before or after. Two inputs
 * move the view by linesPerPage lines. The text fields are static, so the wrapped text survives
 * across loads, while unload rewinds to the first page. The back input returns to screen 7 if that
 * was the previous screen, otherwise to screen 2.
 */
package game.screen;

import com.valvotia.ui.TextWrapper;
import game.GameCanvas;
import game.GameUtils;
import game.config.UiStyle;
import game.key.KeyState;

import javax.microedition.lcdui.Graphics;

public final class StageSelectScreen
	implements GameScreen
{

	private TextWrapper textWrapper;

    private static String authorText;
    private static String titleText;

    /**
     * Clip rectangle as x, y, width, height. Text ends at y 280, so arrows drawn at y 290 fall
     * outside it.
     */
    public static short textArea[] = null;
    public static String helpLines[] = null;

	/**
	 * Index of the first visible line; it starts at 0 and only changes by linesPerPage, so it is
	 * always a page start.
	 */
	public static byte scrollOffset = 0;
	public static short linesPerPage = 0;

	public final void update()
	{
		if (KeyState.isPressed(8192))
		{
			if (GameCanvas.lastScreenId == 7)
			{
				GameCanvas.switchScreen(7);
			}
			else
			{
				// lastScreenId is updated only on this path; returning to screen 7 leaves it as it
				// was.
				GameCanvas.lastScreenId = GameCanvas.screenId;
				GameCanvas.screenId = 2;
				GameCanvas.switchScreen(2);
			}
		}
		else if (KeyState.isPressed(4))
		{
			// Because offsets are page multiples, stepping back from any page above 0 lands
			// exactly on the previous page start.
			if (scrollOffset > 0)
				scrollOffset-=linesPerPage;
		}
		else if (KeyState.isPressed(8))
		{
			// Steps a page forward, then undoes the step if it passed the last line. Example with
			// 30 lines at 13 per page: 0, 13, 26, then 39 is pulled back to 26, so the offset
			// stays a valid line index.
			if (scrollOffset < helpLines.length)
				scrollOffset+=linesPerPage;
			if (scrollOffset >= helpLines.length)
				scrollOffset-=linesPerPage;
		}
	}

	public final void unload()
	{
		scrollOffset = 0;
	}

	public final void load()
	{
		textWrapper = new TextWrapper(0, 0);
		textWrapper.bounds.setSize(20, 50, 220, 230);
		textWrapper.setLargeMode(true);
        textWrapper.setText(titleText + "| |" + authorText);
        // Built only while null; since these fields are static, later loads reuse the wrapped
        // lines and page size.
        if(textArea == null)
            textArea = new short[] {
                20, 50, 210, 230
            };
        if(helpLines == null)
        {
            String helpText = "\u6e38\u620f\u4ecb\u7ecd\uff1a|\u201c\u901f\u5ea6\u201d\uff0c\u4e00\u4e2a\u6f2b\u753b\u4e2d\u7684\u4eba\u7269\uff0c\u4f46\u201c\u901f\u5ea6\u201d\u662f\u7075\u6d3b\u7684\uff0c\u201c\u901f\u5ea6\u201d\u662f\u806a\u660e\u7684\uff0c\u201c\u901f\u5ea6\u201d\u662f\u4e00\u540d\u6218\u58eb\uff0c\u6ca1\u6709\u4ec0\u4e48\u5730\u65b9\u53ef\u4ee5\u963b\u788d\u4ed6\u7684\u524d\u8fdb\u3002\u6765\u5427\uff0c\u8fdb\u5165\u201c\u901f\u5ea6\u201d\u7684\u6d82\u9e26\u4e16\u754c\uff0c\u4f53\u9a8c\u4e00\u4e0b\u901f\u5ea6\u4e0e\u6fc0\u60c5\u5427\uff01||\u83dc\u5355\u64cd\u4f5c:|\u5de6\u8f6f\u952e\uff085\u952e\u6216\u4e2d\u95f4\u952e\uff09\uff1a\u786e\u5b9a|\u53f3\u8f6f\u952e\uff1a\u8fd4\u56de|\u65b9\u5411\u952e\u5de6\u53f3\uff084\u30016\u952e\uff09\uff1a\u79fb\u52a8\u9009\u9879||\u6e38\u620f\u64cd\u4f5c:|\u65b9\u5411\u952e\u5de6\u53f3\uff084\u30016\u952e\uff09\u63a7\u5236\u4e3b\u89d2\u79fb\u52a8;|1\u952e\u62163\u952e\uff1a\u5de6\u4e0a\u6216\u53f3\u4e0a\u65b9\u5411\u8df3\u8dc3|\u4e2d\u95f4\u952e(5\u952e)\u653b\u51fb|\u65b9\u5411\u952e\u4e0a\uff082\u952e\uff09\u4e0a\u8df3|\u6e38\u620f\u4e2d\u5de6\u8f6f\u952e\u8c03\u51fa\u7cfb\u7edf\u83dc\u5355|\u6e38\u620f\u4e2d\u4eba\u7269\u53ef\u4ee5\u6325\u821e\u624b\u4e2d\u7684\u5229\u5251\u5c06\u602a\u7269\u780d\u6b7b\uff0c\u4e5f\u53ef\u4ee5\u5229\u7528\u8df3\u8dc3\u5c06\u602a\u7269\u8e29\u6b7b,\u4f46\u6709\u4e9b\u5927\u578b\u602a\u7269\u662f\u4e0d\u80fd\u88ab\u8e29\u8e0f\u7684||\u9053\u5177\u8bf4\u660e:|\u978b\u5b50\uff1a\u52a0\u901f|\u76fe\u724c\uff1a\u65e0\u654c\uff0c\u514d\u53d7\u4f24\u5bb3|\u58a8\u6c34\uff1a\u53d8\u8eab\uff0c\u5c0f\u602a\u78b0\u4e4b\u5373\u6b7b\uff0c\u5e76\u6709\u52a0\u901f\u529f\u80fd|\u4efb\u52a1\u76ee\u6807\uff1a|\u73a9\u5bb6\u53ea\u8981\u63a7\u5236\u6e38\u620f\u4eba\u7269\u5728\u6700\u77ed\u65f6\u95f4\u5185\u8fbe\u5230\u7ec8\u70b9\u5373\u53ef\uff0c\u4f46\u662f\u5f53\u6e38\u620f\u4eba\u7269\u8840\u91cf\u52300\u65f6\uff0c\u4efb\u52a1\u5931\u8d25\uff0c\u6e38\u620f\u7ed3\u675f|\u672c\u6e38\u620f\u65e0\u97f3\u4e50|\u672c\u6e38\u620f\u65e0\u97f3\u6548";
            helpLines = GameUtils.wrapText(helpText, UiStyle.smallFont, textArea[2]);
            // Page size is the number of small-font lines that fit the area height, minus one: 230
            // pixels with a 16-pixel font gives 14 - 1 = 13 lines.
            linesPerPage = (short) (textArea[3] / UiStyle.smallFont.getHeight() - 1);
        }
	}

	public final void render(Graphics g)
	{
		GameCanvas.clearScreen(g, 0xffffff);
		GameCanvas.fontRenderer.drawString(g, "\u5e2e\u52a9", 120, 20, Graphics.HCENTER | Graphics.VCENTER, 0, -1, (byte)0);
        drawHelpText(g, 0, 0);
		GameCanvas.drawCha(g);
    }
    private void drawHelpText(Graphics g, int x, int y)
    {

        g.setClip(textArea[0], textArea[1], textArea[2], textArea[3]);
        // Stops at a full page or at the end of the text, whichever comes first. Lines are spaced
        // lineHeight + 2 pixels from the top of the area.
        for(int i = 0; i < linesPerPage && i + scrollOffset < helpLines.length; i++)
            GameUtils.drawCenteredText(g, helpLines[i + scrollOffset], textArea[0] + textArea[2] / 2, textArea[1] + (UiStyle.lineHeight + 2) * i, Graphics.HCENTER | Graphics.TOP, 0, 0xffffff);

        // The clip is restored before the arrows are drawn, because they sit below the text area.
        g.setClip(0, 0, 240, 320);
        if(scrollOffset > 0)
            GameUtils.drawCenteredText(g, "<<", 85, 290, Graphics.HCENTER | Graphics.TOP, 0, 0xffffff);
        // The forward arrow appears exactly when the next page start would still be inside
        // helpLines. This is the same test update uses before keeping a forward step.
        if(scrollOffset + linesPerPage < helpLines.length)
            GameUtils.drawCenteredText(g, ">>", 155, 290, Graphics.HCENTER | Graphics.TOP, 0, 0xffffff);
    }
}
