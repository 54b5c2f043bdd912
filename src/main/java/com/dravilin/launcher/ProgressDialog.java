/*
 * Builds a small non-modal dialog with a note, a progress bar from 0 to max and a Cancel button,
 * and shows it before the constructor returns. Cancel only sets a flag. The dialog stays up until
 * the code doing the work polls isCanceled, stops, and calls close, which disposes it. setNote and
 * setProgress update the label and the bar between those polls.
 */
package com.dravilin.launcher;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Shows a note and a progress bar while a file downloads, with a Cancel button whose press
 * isCanceled reports.
 */
public class ProgressDialog extends JDialog {
    private JLabel        lNote;
    private JProgressBar  progressBar;
    private boolean       canceled = false;

    public ProgressDialog(Component parent, String title, String note, int orientation, int max) {
        // With a null owner the dialog has no parent frame; parent is used only at the end to
        // place it.
        super((Frame)null, title);
        lNote = new JLabel(note);
        progressBar = new JProgressBar(orientation, 0, max);

        JButton btCancel = new JButton("Cancel");
        btCancel.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                canceled = true;
            }
        });

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(btCancel);

        JPanel p = new JPanel(new BorderLayout(0, 10));
        p.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        p.add(lNote, BorderLayout.NORTH);
        p.add(progressBar, BorderLayout.CENTER);
        p.add(buttons, BorderLayout.SOUTH);
        getContentPane().add(p);

        // The window's close box does nothing, so Cancel is the only way for a user to ask the
        // work to stop.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        setSize(350, 150);
        setResizable(false);
        setLocationRelativeTo(parent);
        setVisible(true);
    }

    public void setNote(String note) {
        lNote.setText(note);
    }

    public void setProgress(int progress) {
        // The bar's model clamps values outside 0 to max.
        progressBar.setValue(progress);
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void close() {
        dispose();
    }
}
