/*
 * Steps a scroll page turn one frame per message with what 0, and ignores other codes. It advances
 * the owner's scroller and copies x into currentPoint. Away from the final x, it also copies y
 * clamped 0.09 inside the page height, asks the listener to redraw and posts the next message.
 * When the scroller is done, it reports the turn direction and result to the listener and posts no
 * more.
 */
package com.netease.pris.activity.view.pageturn;

import android.os.Handler;
import android.os.Message;

class ScrollHandler extends Handler
{
	final ScrollPageTurn scrollPageTurn;

	ScrollHandler(ScrollPageTurn scrollPageTurn)
	{
		this.scrollPageTurn = scrollPageTurn;
	}

	@Override
	public void handleMessage(Message msg)
	{
		if (msg.what != 0)
		{
			return;
		} else
		{
			if (scrollPageTurn.scroller.computeScrollOffset())
			{
				float x = scrollPageTurn.scroller.getCurrX();
				float y = scrollPageTurn.scroller.getCurrY();
				scrollPageTurn.currentPoint.x = x;
				// Near the target x only the next step is scheduled
				if (scrollPageTurn.currentPoint.x > scrollPageTurn.scroller.getFinalX() - 0.09F && scrollPageTurn.currentPoint.x < scrollPageTurn.scroller.getFinalX() + 0.09F)
				{
					obtainMessage(0).sendToTarget();
					return;
				} else
				{
					scrollPageTurn.currentPoint.y = y;
					if (scrollPageTurn.currentPoint.y < 0.09F)
					{
						scrollPageTurn.currentPoint.y = 0.09F;
					}
					if (scrollPageTurn.currentPoint.y > scrollPageTurn.pageHeight - 0.09F)
					{
						scrollPageTurn.currentPoint.y = scrollPageTurn.pageHeight - 0.09F;
					}
					scrollPageTurn.listener.invalidatePage();
					obtainMessage(0).sendToTarget();
					return;
				}
			} else
			{
				scrollPageTurn.listener.onTurnFinished(scrollPageTurn.turnDirection, scrollPageTurn.turnResult);
				return;
			}
		}
	}
}
