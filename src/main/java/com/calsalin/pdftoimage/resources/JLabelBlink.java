package com.calsalin.pdftoimage.resources;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.Timer;

//--------------------------------------------------------------------------------------------
// JLabelBlink class
//--------------------------------------------------------------------------------------------
public class JLabelBlink extends JLabel implements ActionListener {
	// status == 0 정상 상태
	// status == 1 혹은 2 Error 상태를 의미하며 깜빡깜비기 작동
	//다른색의 icon을 1과 2로 만들어서 0.5초 마다 깜빡 거리도록 한다.
	private int status = 0;
	private Timer timer;
	/**
	 * Preferred size without an icon, plus 2 px. The error state widens it by 13 px to make room
	 * for the attention icon.
	 */
	private Dimension dim;
	
	public JLabelBlink (String iText, JFrame ownerFrame) {
		// 기본 컴포넌트 설정
		this.setText(iText);
		this.setFont (new Font ("Tahoma", Font.BOLD, 11));

		// 아이콘과 이미지의 시작을 붙이기 위해서 무조건 왼쪽으로 시작 통일
		this.setHorizontalTextPosition (SwingConstants.LEFT);
		
		// 아이콘과 이미지와의 간격(gap) 3 px로 설정
		this.setIconTextGap (3);
		
		// 컴포넌트 초기 크기 기록
		dim = new Dimension (this.getPreferredSize().width + 2, this.getPreferredSize().height);
		
		// Status를 0로 초기화 작업
		this.setStatus (0);
		
		// 마우스 클릭 이벤트 처리
		this.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				// The watermark error dialog is offered only while the label is in an error state.
				if (status > 0) {
					String message = "<html>";
					message += "An unknown watermark image reference in this watermark profile.<br />";
					message += "The referenced watermark image doesn't exist or can't read.<br /><br />";
					message += "</html>";
					
					new JFadeOptionPane(ownerFrame, "Watermark image reference error", new Object[] { message }, JFadeOptionPane.DEFAULT_OPTION, "warn");
				}
			}
		});

		// blinkTimer 작동
		timer = new Timer(500, this);
		// The timer runs for the label's whole life, and a tick changes nothing while status is 0.
		timer.start();
	}
	
	/**
	 * Status is stored before the enabled check. On a disabled label a nonzero status still makes
	 * the timer blink, while size, cursor and tooltip stay unchanged.
	 */
	public void setStatus (int status) {
		// status 할당
		this.status = status;
		
		// JLabel이 disabled 상태 이면 바로 return
		if (!this.isEnabled()) return;
		
		if (status == 0) {
			// 정상 상태로 등록
			this.setIcon (null);

			this.setPreferredSize(dim);
			
			this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			this.setToolTipText("<html>Attach a watermark profile<br />to the conversion process</html>");
		} else {
			// Error 상태로 등록
			this.setPreferredSize(new Dimension (dim.width + 13, dim.height));
			
			this.setCursor(new Cursor(Cursor.HAND_CURSOR));
			this.setToolTipText("Click to error info");
		}
	}

	public void actionPerformed(ActionEvent actEv) {
		// Status 로 설정된 상태면 0.5초 마다 Icon을 바꿔준다
		if ((actEv.getSource() == timer) && (status > 0)) {
			// Alternates status 1 and 2 with the full and empty attention icons every 500 ms. Any
			// other nonzero status is reset to 1 on the first tick.
			if (status == 1) {
				status = 2;
				
				this.setIcon (new ImageIcon (getClass().getResource("images/icon_attention_empty.png")));
			} else {
				status = 1;
				
				this.setIcon (new ImageIcon (getClass().getResource("images/icon_attention.png")));
			}
		}
	}
}
