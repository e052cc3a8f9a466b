/*
 * Handles the buttons of PdfTailorView's crop screen and ignores every click until the view's
 * ready flag is true. Restore and cancel notify the listener, and the symmetry row toggles
 * two-half mode. Confirm converts the selection into fractions of the page size and sends them to
 * the listener as comma-separated text. Every path that notifies the listener ends with
 * onCancelled, so the screen is closed the same way each time.
 */
package com.netease.pris.activity.view;

import android.graphics.RectF;
import android.view.View;

import com.netease.juvpris.R;

class PdfTailorClickListener implements View.OnClickListener {
	final PdfTailorView pdfTailorView;

	PdfTailorClickListener(PdfTailorView pdfTailorView) {
		this.pdfTailorView = pdfTailorView;
	}

	@Override
	public void onClick(View view) {
		if (!pdfTailorView.ready) {
			return;
		}
		switch (view.getId()) {
		case R.id.button_reduction:
			if (pdfTailorView.tailorListener != null) {
				// 取消裁切
				pdfTailorView.tailorListener.onTextConfirmed("");
				pdfTailorView.tailorListener.onCancelled();
			}
			break;
		case R.id.linearLayout_symmetry:
			// Toggles through setSymmetryChoose so that the flag and its icon stay in step.
			if (pdfTailorView.symmetryChosen) {
				pdfTailorView.setSymmetryChoose(false);
			} else {
				pdfTailorView.setSymmetryChoose(true);
			}
			break;
		case R.id.imageView_cancel:
			if (pdfTailorView.tailorListener != null) {
				pdfTailorView.tailorListener.onCancelled();
			}
			break;
		case R.id.imageView_confirm:
			// 取得裁切的图片区域，坐标基于图片
			RectF selectRect = pdfTailorView.tailor.getSelectRect();
			float pointRadius = pdfTailorView.tailor.getPointRadius();
			// 计算在pdf page上的裁切区域,考虑裁剪框的宽度
			RectF contentRect = new RectF();
			contentRect.left = selectRect.left - pointRadius;
			contentRect.top = selectRect.top - pointRadius;
			contentRect.right = selectRect.right - pointRadius;
			contentRect.bottom = selectRect.bottom - pointRadius;
			// 返回相对于原尺寸pdf page的裁切区域(归一化坐标)
			RectF percentRect = new RectF();
			// Dividing by the page size gives fractions; for example, left 120 on a 600-wide page
			// becomes 0.2.
			percentRect.left = (contentRect.left / pdfTailorView.pageWidth);
			percentRect.top = (contentRect.top / pdfTailorView.pageHeight);
			percentRect.right = (contentRect.right / pdfTailorView.pageWidth);
			percentRect.bottom = (contentRect.bottom / pdfTailorView.pageHeight);
			// Each number, including the last, is followed by a comma, so one rectangle gives four
			// comma-terminated values and symmetry mode gives eight.
			StringBuffer result = new StringBuffer();
			if (pdfTailorView.symmetryChosen) {
				RectF symmetryRect = new RectF();
				// Mirrors the half about the vertical centre line; for example, 0.1..0.45 mirrors
				// to 0.55..0.9.
				symmetryRect.left = 1.0F - percentRect.right;
				symmetryRect.top = percentRect.top;
				symmetryRect.right = symmetryRect.left + percentRect.width();
				symmetryRect.bottom = percentRect.bottom;
				// 按页码奇偶决定两半区域的先后顺序
				if ((pdfTailorView.pageIndex + 1) % 2 == 1) {
					result.append(percentRect.left).append(",");
					result.append(percentRect.top).append(",");
					result.append(percentRect.right).append(",");
					result.append(percentRect.bottom).append(",");
					result.append(symmetryRect.left).append(",");
					result.append(symmetryRect.top).append(",");
					result.append(symmetryRect.right).append(",");
					result.append(symmetryRect.bottom).append(",");
				} else {
					result.append(symmetryRect.left).append(",");
					result.append(symmetryRect.top).append(",");
					result.append(symmetryRect.right).append(",");
					result.append(symmetryRect.bottom).append(",");
					result.append(percentRect.left).append(",");
					result.append(percentRect.top).append(",");
					result.append(percentRect.right).append(",");
					result.append(percentRect.bottom).append(",");
				}
			} else {
				result.append(percentRect.left).append(",");
				result.append(percentRect.top).append(",");
				result.append(percentRect.right).append(",");
				result.append(percentRect.bottom).append(",");
			}
			if (pdfTailorView.tailorListener != null) {
				pdfTailorView.tailorListener.onTextConfirmed(result.toString());
				pdfTailorView.tailorListener.onCancelled();
			}
			break;
		}
	}
}
