/*
 * Builds a Swing tree of a smart card's folders, files and keys and turns tree clicks into the
 * shared selection in CommonGUIParameters. showFilesTree builds the first level from the DFHeader
 * array it is given. A mouse listener records the clicked node as the selected file or key. The
 * first click on a folder (type 0x3d) with no children yet fills it lazily through getDFList and
 * getKeyArray. Depending on CommonGUIParameters.currentState, a click either writes the details
 * through showDFInfo or showKeyInfo or sets the state to 62. getFileContent later reads the
 * selected file through the same walk up to the root.
 */
package GUILayer;

import BusinessLayer.AKiSFunctions;
import BusinessLayer.Conversions;

import DataLayer.AkisCard;
import DataLayer.AkisKey;
import DataLayer.CardReaderList;
import DataLayer.DFHeader;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.logging.Level;

import javax.smartcardio.CardException;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class PanelFileViewer extends JPanel  
{
	/**
	 * Set by the mouse handler on every click that hits a row; getFileContent reads it together
	 * with CommonGUIParameters.selectedFile.
	 */
	public DefaultMutableTreeNode selectedNode;
	public AkisCard selectedCard;
	/**
	 * Every walk up the parents stops when it reaches this node, so it must be the root of the
	 * tree currently on screen.
	 */
	public DefaultMutableTreeNode root;
	public JTree tree;
	public PanelMain mainPanel;
	
	public PanelFileViewer(AkisCard card,DFHeader[] dfList,PanelMain mainPanel) 
	{
        // initComponents must run first because showFilesTree puts the tree into Scroll_tree;
        // selectedCard must be set before any click triggers card reads.
        initComponents();
        selectedCard=card;
        showFilesTree(dfList);
        this.setBounds(0, 0, 300,220);
        this.mainPanel=mainPanel;
    }

    private void initComponents()
    {
        Scroll_tree = new JScrollPane();

        setBackground(new Color(192, 199, 212));
        setPreferredSize(new Dimension(296, 216));

        Scroll_tree.setBackground(new Color(192, 199, 212));
        Scroll_tree.setBorder(BorderFactory.createEtchedBorder());
        Scroll_tree.setEnabled(false);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(Scroll_tree, GroupLayout.DEFAULT_SIZE, 248, Short.MAX_VALUE)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(Scroll_tree, GroupLayout.DEFAULT_SIZE, 177, Short.MAX_VALUE)
                .addContainerGap())
        );
    }

    /**
     * Replaces the whole tree and its model on each call, so any folders already expanded or
     * loaded are lost and only the top level shows.
     */
    public void showFilesTree(DFHeader[] dfList) 
    {
    	CustomIconRenderer iconRenderer =new CustomIconRenderer();
    	DefaultTreeModel treemodel;
         // With a list, the root gets one child per DFHeader in array order; an empty array gives
         // a root with no children.
         if(dfList!=null)
         {
         	root = new DefaultMutableTreeNode("3f00");
         	treemodel = new DefaultTreeModel(root);
         	
         	for(int i=0;i<dfList.length;i++)
         	{
         		DefaultMutableTreeNode child = new DefaultMutableTreeNode(dfList[i]);
         		root.add(child);
         	}
         }
         else
         {
        	 // A null list counts as "no data", and the label depends on whether the reader at
        	 // selectedReaderIndex reports a token present.
        	 if(!(CardReaderList.readers.get(CommonGUIParameters.selectedReaderIndex).isTokenPresent()))
        	 {
        		 root = new DefaultMutableTreeNode(CommonGUIParameters.languages.getString("NoCardInReader"));
        	 }
        	 else
        	 {
        		 root = new DefaultMutableTreeNode(CommonGUIParameters.languages.getString("EmptyCard"));
        	 }
          	 treemodel = new DefaultTreeModel(root);
         }
    
        Color bg2 =null;
        
        float[] hsb2 = null;
        // Converting the panel background RGB (192, 199, 212) to HSB and back gives the same
        // colour for both the tree and the unselected cells of the renderer.
        hsb2 = java.awt.Color.RGBtoHSB(192, 199, 212, hsb2);
        bg2 = java.awt.Color.getHSBColor(hsb2[0], hsb2[1], hsb2[2]);
        
        tree = new javax.swing.JTree(root);
        tree.setModel(treemodel);
        tree.setBackground(bg2);
        iconRenderer.setBackgroundNonSelectionColor(bg2);
                
        tree.setCellRenderer(iconRenderer);
        Scroll_tree.setViewportView(tree);

        // Hiding and then showing the pane makes Swing lay it out and repaint it again with the
        // new viewport contents.
        Scroll_tree.setVisible(false);
        Scroll_tree.setVisible(true);
        		
    	// Each rebuild creates a new JTree, so each tree carries exactly one listener.
    	tree.addMouseListener
        (new MouseAdapter() 
         {
    		public void mousePressed(MouseEvent e) 
            {
    			// The file and key selections are cleared before the hit test, so a press outside
    			// any row leaves both null.
    			CommonGUIParameters.selectedFile=null;
    			CommonGUIParameters.selectedKey=null;
                JTree t = (JTree) e.getSource();
                int row = t.getRowForLocation(e.getX(), e.getY());
                // getRowForLocation gives -1 when the press lands below the last row or on empty
                // space; double clicks are ignored.
                if (row != -1 && e.getClickCount() == 1) 
                {
                     TreePath path = t.getPathForRow(row);
                     selectedNode = (DefaultMutableTreeNode)path.getLastPathComponent();
                     selectedNode.toString();
                     CommonGUIParameters.isNewFiletoView=true;
                     if(selectedNode.isRoot())
                     {
                    	 return;
                     }
                     else
                     {
                    	 // Key nodes come only from getKeyArray; the other non-root nodes are
                    	 // assumed to hold a DFHeader, and the cast below relies on that.
                    	 if(selectedNode.getUserObject() instanceof AkisKey)
                    	 {
                    		 CommonGUIParameters.selectedKey=(AkisKey)selectedNode.getUserObject();
                    		 if(CommonGUIParameters.currentState==61)
                    		 {
                    			 showKeyInfo();
                    		 }
                    		 else
                    		 {
                    		 CommonGUIParameters.getInstance().setCurrentState(62);
                    		 
                    		 }
                    		
                    	 }
                    	 else if(!selectedNode.equals(root))
                    	 {
                    		 CommonGUIParameters.selectedFile=(DFHeader)selectedNode.getUserObject(); 
                    		 if(CommonGUIParameters.selectedFile.type==0x3d)
                    		 {
                    			 // load the folder's children only once, when it has none yet
                    			 if(tree.isExpanded(path)||selectedNode.getChildCount()>0)
                    				 ;
                    			 else
                    			 {
                                     DFHeader[] dfList=null;
                    				 AkisKey[] keyArray=null;
									try 
									{
										// A CardException or encoding error is logged and leaves
										// the arrays null. When getDFList throws, the key read is
										// skipped as well, so nothing is added.
										dfList = getDFList(selectedNode);
	                    				 keyArray=getKeyArray(selectedNode);
									} catch (CardException ex){CommonGUIParameters.logger.log(Level.SEVERE, ex.toString()); }
									catch (UnsupportedEncodingException ex){CommonGUIParameters.logger.log(Level.SEVERE, ex.toString()); }
									// Folders are appended before keys, so a folder's subfolders
									// and files always come ahead of its keys in the tree.
									if(dfList!=null)
	                    			for(int i=0;i<dfList.length;i++)
	            	         		{
	            	         			DefaultMutableTreeNode grandchilderen= new DefaultMutableTreeNode(dfList[i]);
	            	         			  selectedNode.add(grandchilderen);
	            	         		}
									if(keyArray!=null)
									for(int i=0;i<keyArray.length;i++)
				                    	   {
				                    		   DefaultMutableTreeNode grandchilderen= new DefaultMutableTreeNode(keyArray[i]);
				                    			  selectedNode.add(grandchilderen);
				                    	   }
									
                    			 }
                    		 }

                    		 // Runs for files and folders alike, after any lazy load, so state 61
                    		 // shows the details of the folder that was just expanded.
                    		 if(CommonGUIParameters.currentState==61)
                		    		 showDFInfo();
                		    	 else
                		    		 CommonGUIParameters.getInstance().setCurrentState(62);
                    		 
                    	 }
                    	 
                     }
                }
           }
        });
    }
    
    /**
     * Collects the ancestors between the node and the root, nearest first, and passes them with
     * the node's label to AKS_Dir. For a folder directly under the root, the list stays empty.
     */
    public DFHeader[] getDFList(DefaultMutableTreeNode node) throws CardException, UnsupportedEncodingException
    {
		java.util.ArrayList<TreeNode> parents= new java.util.ArrayList<TreeNode>();
		boolean isApp=true;
		
		// A node directly under the root has the root as its parent, so the loop body never runs.
		TreeNode temp=node.getParent();
		while(!temp.equals(root))
		{
			isApp=false;
			parents.add(temp);
			temp= temp.getParent();
		}
		
		return AKiSFunctions.AKS_Dir(this.selectedCard, node.toString(), parents, this.selectedCard.isPKCS15_SecureMessagingOn);
    }    
    
    /**
     * Builds the same ancestor list as getDFList, but for a folder directly under the root it
     * passes null instead of an empty list.
     */
    public AkisKey[] getKeyArray(DefaultMutableTreeNode node) throws CardException, UnsupportedEncodingException
 {
		java.util.ArrayList<TreeNode> parents= new java.util.ArrayList<TreeNode>();
		boolean isApp=true;
		
		TreeNode temp=node.getParent();
		while(!temp.equals(root))
		{
			isApp=false;
			parents.add(temp);
			temp= temp.getParent();
		}
		
		if(isApp)
			parents=null;
		
	return AKiSFunctions.AKS_getDFkeys(this.selectedCard, node.toString(), parents,false);
 }    
    
    /**
     * Returns the content from AKS_readFile only when a node is selected and the selected DFHeader
     * is of type "2f". Otherwise it returns null, and the password is not used.
     */
    public String[] getFileContent(String password) 
    {
    	java.util.ArrayList<TreeNode> parents= new java.util.ArrayList<TreeNode>();
		boolean isApp=true;
		
    	if(this.selectedNode!=null && CommonGUIParameters.selectedFile!=null)
		{
    		TreeNode temp=selectedNode.getParent();
    		if(Conversions.hexBytetoHexString(CommonGUIParameters.selectedFile.type).equals("2f"))
    		{
    			// A null parent skips the walk and leaves isApp true, so parents becomes null
    			// exactly as for a file directly under the root.
    			if(temp!=null)
				while(!temp.equals(root))
				{
					isApp=false;
					parents.add(temp);
					temp= temp.getParent();
				}
				if(isApp)
					parents=null;
    			
    			return AKiSFunctions.AKS_readFile(this.selectedCard,this.selectedNode.toString(),parents, CommonGUIParameters.HexorAscii, password,false);
    		}
		}
    	return null;
    }
    
    /**
     * Assumes selectedFile is not null; types other than "2f" or "3d" leave the ID and type fields
     * as they were.
     */
    public void showDFInfo()
    {
		if(Conversions.hexBytetoHexString(CommonGUIParameters.selectedFile.type).equals("2f"))
	    {			    
			CommonGUIParameters.getInstance().setDF_ID("(FID) "+Conversions.hexBytetoHexString(CommonGUIParameters.selectedFile.FID));
			CommonGUIParameters.getInstance().setDF_type(CommonGUIParameters.languages.getString("File"));
	    }
	    else if(Conversions.hexBytetoHexString(CommonGUIParameters.selectedFile.type).equals("3d"))
	    {			    
	    	CommonGUIParameters.getInstance().setDF_ID("(FID) "+Conversions.hexBytetoHexString(CommonGUIParameters.selectedFile.FID));
	    	CommonGUIParameters.getInstance().setDF_type(CommonGUIParameters.languages.getString("Folder"));
	    }
		int flag=0;
		
		// a name made only of 'f' characters counts as no name
		for(int j=0;j<2*CommonGUIParameters.selectedFile.name.length;j++)
		 {
			 if(Conversions.hexBytetoHexString(CommonGUIParameters.selectedFile.name).charAt(j)!='f')
			 {flag=1;break;  }   	   
		 }
		// For example, a two-byte name that converts to "ffff" keeps flag 0 and shows " - ", while
		// "41ff" sets flag at j=0 and shows the printable name.
		if(flag==0)
			CommonGUIParameters.getInstance().setDF_isim(" - ");
		else
			CommonGUIParameters.getInstance().setDF_isim(Conversions.hexBytetoPrintableString(CommonGUIParameters.selectedFile.name,true));
		
		CommonGUIParameters.getInstance().setDF_erisim(CommonGUIParameters.selectedFile.erisimKosulu);
    }
    
    /**
     * Assumes selectedKey is not null and that the four setters format the key fields the same way
     * they format a file's.
     */
    public void showKeyInfo()
    {
    	CommonGUIParameters.getInstance().setDF_ID(String.valueOf(CommonGUIParameters.selectedKey.ID));
    	// When none of the public, private or secret flags is set, the key is still labelled as a
    	// private key.
    	String anahdir="";
    	if( CommonGUIParameters.selectedKey.isPublic)
    		anahdir=CommonGUIParameters.languages.getString("PublicKey");
    	else if( CommonGUIParameters.selectedKey.isPrivate)
    		anahdir=CommonGUIParameters.languages.getString("PrivateKey");
    	else if( CommonGUIParameters.selectedKey.isSecret)
    		anahdir=CommonGUIParameters.languages.getString("SecretKey");
    	else
    		anahdir=CommonGUIParameters.languages.getString("PrivateKey");
		CommonGUIParameters.getInstance().setDF_type(CommonGUIParameters.selectedKey.type);
		CommonGUIParameters.getInstance().setDF_isim(anahdir);
		// Keys carry no access condition here, so the access field is always set to zero.
		CommonGUIParameters.getInstance().setDF_erisim((byte)0);
    }

    private JScrollPane Scroll_tree;
}
