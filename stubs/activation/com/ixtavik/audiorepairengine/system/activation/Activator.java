/*
 * STAND-IN for the licence service, which cannot be had here. It never activates: getMode() is
 * always FREE (limited mode), and its window takes a key and always refuses it.
 */
package com.ixtavik.audiorepairengine.system.activation;

import com.ixtavik.audiorepairengine.system.activation.util.ActivationStatus;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * The licence service: the mode the program runs in and the window where a key is entered.
 */
public final class Activator {

    private static final Activator instance = new Activator();

    private JDialog window;

    private Activator() {
    }

    public static Activator getInstance() {
        return instance;
    }

    /**
     * @return always FREE: no key is ever accepted
     */
    public ActivationStatus getMode() {
        return ActivationStatus.FREE;
    }

    /**
     * @return the activation window; it refuses every key, an empty one too
     */
    public synchronized JDialog getWindow() {
        if (window == null) {
            window = new JDialog((java.awt.Frame) null, "Activation", false);
            JTextField keyField = new JTextField(24);
            JButton activateButton = new JButton("Activate");
            activateButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    JOptionPane.showMessageDialog(window, "The key was refused.");
                }
            });
            window.setLayout(new FlowLayout());
            window.add(new JLabel("Key:"));
            window.add(keyField);
            window.add(activateButton);
            window.pack();
            window.setLocationRelativeTo(null);
        }
        return window;
    }
}
