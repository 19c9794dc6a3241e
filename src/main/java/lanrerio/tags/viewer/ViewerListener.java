package lanrerio.tags.viewer;

import lanrerio.actions.CommandHandler;
import lanrerio.actions.CommandRequest;
import lanrerio.tags.model.TagListTag;

/**
 * Opens the viewer on the items of a TagListTag sent by the core.
 */
class ViewerListener implements CommandHandler {

  private final ImageViewer owner;

  ViewerListener( ImageViewer owner ) {
    this.owner = owner;
  }

  @Override
  public void run( CommandRequest request ) {
    owner.open( ((TagListTag) request).items );
  }

}
